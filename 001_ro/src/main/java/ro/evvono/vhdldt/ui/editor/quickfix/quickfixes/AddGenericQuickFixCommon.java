/*
 * Shared base for the add-generic quick fixes. initWizardInput builds the wizard input from
 * sourcePath, its looked-up type name and a placeholder default value. createTextChange runs the
 * add-generic algorithm and keeps only the inserts that fall in the current file strictly inside
 * the target design element's declaration. All kept inserts are combined into one MultiTextEdit.
 */
package ro.evvono.vhdldt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.ui.refactor.connect.TextChange;
import ro.evvono.vhdldt.ui.editor.quickfix.util.VhdlQuickFixUtil;
import ro.evvono.vhdldt.ui.refactor.VhdlTextFileChange;
import ro.evvono.vhdldt.ui.refactor.addgeneric.VhdlRefactorAddGenericAlgorithm;
import ro.evvono.vhdldt.ui.refactor.designelement.VhdlRefactorAddWizardInput;

public abstract class AddGenericQuickFixCommon extends BaseAddQuickFix {

	/**
	 * Placeholder default value for the new generic; it is also added to names.
	 */
	protected final static String defaultValue = "DEFAULT_VALUE";

	protected AddGenericQuickFixCommon(IMarker proposalMarker, ITextViewer editor, IRfInstanceElement instanceElement,
			IRfDesignElement designElement, IRfDesignElement containerElement) {
		super(proposalMarker, editor);
		this.instanceElement = instanceElement;
		this.designElement = designElement;
		this.containerElement = containerElement;

		this.names = new LinkedHashSet<String>();
		this.linkedModel = new LinkedModeModel();
		this.linkedRegions = new ArrayList<>();
		this.parameters = new ArrayList<>();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected DVTTextFileChange createTextChange() throws Exception {
		textChange = new VhdlTextFileChange(file.getProjectRelativePath().toOSString(), file);
		textChange.setEdit(new MultiTextEdit());

		List<TextChange> changes = collectChanges(wizardInput.getName(), wizardInput.getType());
		// A null list means the algorithm reported no inputs. The method then returns null,
		// although the textChange field already holds the empty change.
		if (changes == null) {
			return null;
		}

		for(TextChange change : changes) {
			InsertEdit addEdits = new InsertEdit(change.offset, change.text);
			textChange.addEdit(addEdits);
		}

		return textChange;
	}

	private List<TextChange> collectChanges(String portName, String portDataType) {
		List<TextChange> changes = new ArrayList<>();

		VhdlRefactorAddGenericAlgorithm algorithm = new VhdlRefactorAddGenericAlgorithm(wizardInput, project);

		Set connectElements = algorithm.getInputs();
		if (connectElements == null) {
			return null;
		}

		for(Iterator iterator = algorithm.createTextChanges(connectElements, new NullProgressMonitor()).iterator(); iterator.hasNext();) {
			TextChange change = (TextChange) iterator.next();
			IFile changeFile = change.file;

			// Edits for other files, or with no file, are dropped, as are all edits when the
			// design element has no declaration.
			if (changeFile != null && changeFile.equals(file)) {
				IRfDefElement declaration = designElement.getDeclaration();

				// only edits strictly inside the target's declaration are kept
				if (declaration != null) {
					// The bounds are exclusive: for a declaration spanning 100 to 400, an edit at
					// 100 or 400 is dropped and one at 101 is kept.
					if ((change.offset > declaration.getStartOffset()) && (change.offset < declaration.getEndOffset())) {
						changes.add(change);
					}
				}
			}
		}

		return changes;
	}

	@Override
	public void initWizardInput() {
		String portName = sourcePath;

		// The type comes from the def element's named element, looked up for sourcePath.
		String portDataType = VhdlQuickFixUtil.getInstance().getTypeName(defElement.getNamedElement(), sourcePath);

		// names is a LinkedHashSet, so duplicates collapse while first-insertion order is kept.
		names.add(portDataType);
		names.add(defaultValue);

		// Mode and description start empty; accept can overwrite them later.
		wizardInput = new VhdlRefactorAddWizardInput(designElement, portName, "", portDataType, "", defaultValue);
	}

	@Override
	public String getDisplayString() {
		return "Add generic '" + sourcePath + "' to '" + designElement.getName() + "'";
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.get(DVTImages.OUTLINE_GENERIC);
	}

	@Override
	public String getQuickFixCategory() {
		// The category is built from toString(), so it follows whatever identity that method
		// reports.
		return "QuickFixCategory_" + this.toString();
	}

	@Override
	protected void setFinished(boolean finished) {
		// Stores the flag in hasMultipleDeclarations, which the subclass's isEnabled, getData and
		// finishChange read.
		this.hasMultipleDeclarations = finished;
	}

}
