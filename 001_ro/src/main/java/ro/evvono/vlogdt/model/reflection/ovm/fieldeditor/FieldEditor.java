/*
 * Drives an interactive edit of a class's field registration area by running each step in turn on
 * one FERegistrationArea, which holds the state they share. It runs the preliminary checks, then
 * the region scan, and asks for a sequencer when no area exists yet. It then builds the original
 * models under a busy indicator and shows an FEDialog over copies of the models that pass the
 * FIELD_EDITOR GUI filter. When the dialog returns 0, the edited copies are applied back through
 * the same area.
 */
package ro.evvono.vlogdt.model.reflection.ovm.fieldeditor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTNamedElementGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.utils.DVTJobsUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;

public class FieldEditor {
	private Shell fShell;
	private RfProject fRfProject;
	private RfClass fRfClass;
	private RfField fRfField;
	/**
	 * Filtered clones of the original field models; the dialog edits this list and applyModel
	 * receives it.
	 */
	private List<XVMElementModel> fModifiedModels;
	private FEConstants fConstants;
	private List<ClassModel> fModifiedClassModels;
	/**
	 * Cleared at the start of each open and set when at least one original model is hidden by the
	 * GUI filter, so the dialog can be told.
	 */
	private boolean fHasGUIFilteredElements;

	private FERegistrationArea registrationArea;

	public FieldEditor(Shell shell, IDocument document, ITextEditor textEditor, int offset, RfProject rfProject,
			RfClass rfClass, RfField rfField, FEConstants constants) {
		fShell = shell;
		fRfProject = rfProject;
		fRfClass = rfClass;
		fRfField = rfField;
		fConstants = constants;
		IFile file = RfBatchUtils.getEditorFile(textEditor);
		// The area is built once per editor, so every open call works on the same area object.
		registrationArea = new FERegistrationArea(document, file, offset, rfProject, rfClass, constants);
	}

	public void open() throws BadLocationException {
		fHasGUIFilteredElements = false;

		registrationArea.performPreliminaryChecks();
		// A nonzero error status is looked up in messages, so every status the area can set
		// needs an entry there.
		if (registrationArea.getErrorCode() != 0) {
			FEUtils.showError(fShell, "Preliminary Check Failed",
					fConstants.messages.get(registrationArea.getErrorCode()));
			return;
		}

		registrationArea.scanRegion();
		if (registrationArea.getErrorCode() != 0) {
			FEUtils.showError(fShell, "Scanning Class " + fRfClass.getName() + " Failed",
					fConstants.messages.get(registrationArea.getErrorCode()));
			return;
		}

		// A missing area needs a sequencer before makeModel; cancelling the picker ends open with
		// nothing changed.
		if (!registrationArea.exists()) {
			String sequencer = pickSequencer();

			if (sequencer == null) {
				return;
			}

			registrationArea.setSequencer(sequencer);
		}

		DVTJobsUtils.runWithBusyIndicator(new Runnable() {

			@Override
			public void run() {
				try {
					registrationArea.makeModel();
				} catch (Exception ex) {
					DVTLogger.INSTANCE.logError(ex);
					registrationArea.resetOriginalModels();
				}
			}
		});

		ClassModel originalClassModel = registrationArea.getOriginalClassModel();
		List<XVMElementModel> originalModels = registrationArea.getOriginalModels();

		if (originalClassModel != null && originalModels != null) {
			fModifiedModels = new ArrayList<XVMElementModel>();
			for (XVMElementModel fm : originalModels) {
				// The cast assumes each original model is a FieldModel; the signature is passed as
				// a supplier, so the filter computes it only if it asks for it.
				if (DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.FIELD_EDITOR,
						((FieldModel) fm).getReflectField(),
						() -> fm.getSignature()) == DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
					fModifiedModels.add(fm.clone());
				}
				else {
					fHasGUIFilteredElements = true;
				}
			}
			fModifiedClassModels = new ArrayList<ClassModel>();
			// The single class model is cloned and wrapped in a one-element list to match the
			// applyModel signature.
			fModifiedClassModels.add(originalClassModel.clone());

			FEDialog dialog = new FEDialog(fShell, fRfClass.getName(), fConstants);
			dialog.setInput(fModifiedModels, fModifiedClassModels, fHasGUIFilteredElements);

			// if the dialog was opened from the context of a field, that field's model is selected when opening the dialog
			if (fRfField != null) {
				for (XVMElementModel model : fModifiedModels) {
					// Matching is by name and the first match wins; if the field was filtered out,
					// nothing is preselected.
					if (model.getName().equals(fRfField.getName())) {
						dialog.setSelection(model);
						break;
					}
				}
			}

			int result = dialog.open();
			// Any nonzero result, such as a cancelled dialog, returns before applyModel, so the
			// source is not updated.
			if (result != 0) {
				return;
			}

			DVTJobsUtils.runWithBusyIndicator(new Runnable() {
				@Override
				public void run() {
					try {
						registrationArea.applyModel(fModifiedModels, fModifiedClassModels);
					} catch (Exception ex) {
						DVTLogger.INSTANCE.logError(ex);
						FEUtils.showError(fShell, "Internal Error",
								"DVT encountered an internal error while trying to update the registration area.");
					}
				}
			});

		} else if (registrationArea.getErrorCode() != 0) {
			FEUtils.showError(fShell, "Error scanning class",
					"DVT was unable to scan this class for a valid registration area.");
			return;
		}
	}

	private String pickSequencer() {
		List<String> sequencers = FEUtils.collectSequencers(fRfProject, fRfClass, fConstants);
		// With no sequencer list, an empty string is returned rather than null, so open continues
		// without showing the picker.
		if (sequencers == null) {
			return "";
		}

		ILabelProvider renderer = new LabelProvider();
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(fShell, renderer);
		dialog.setTitle("Choose sequencer");
		dialog.setMessage("Pick the sequencer you want to use with this sequence.");
		dialog.setElements(sequencers.toArray());
		if (dialog.open() == ElementListSelectionDialog.OK) {
			return (String) dialog.getFirstResult();
		}

		return null;
	}
}
