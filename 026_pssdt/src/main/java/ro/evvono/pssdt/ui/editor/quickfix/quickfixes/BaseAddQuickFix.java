/*
 * Base for quick fixes that add text to a design element, which may sit in another file than the
 * marker. prepareChange must run before finishChange: it calls the computeElementInfo hook and
 * then, unless openWizard is set, locates the target file, gathers parameters and builds
 * textChange through createChange. finishChange then either applies textChange and turns regions
 * found for the boxed words into linked positions, or opens the wizard. The fields carry state
 * between these steps and the subclass hooks.
 */
package ro.evvono.pssdt.ui.editor.quickfix.quickfixes;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTExitPolicyConfig;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTTextChangePerformer;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.TextFileBufferInfo;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfManager;
import ro.evvono.pssdt.ui.editor.quickfix.util.PSSQuickFixUtil;
import ro.evvono.pssdt.ui.refactor.PSSTextFileChange;

public abstract class BaseAddQuickFix extends BaseAbstractQuickFix {

	/**
	 * Filled with add calls by computeInstanceEntityGenericVariables, so it must already hold a
	 * list before prepareChange reaches that step whenever the entity has local parameters.
	 */
	protected List<IRfNamedElement> instanceEntityGenerics;
	protected boolean hasGeneric;

	protected IRfDesignElement instanceEntity;

	protected IRfInstanceElement instance;
	protected IRfDesignElement triggerArchitecture;

	/**
	 * Each word is searched in the inserted or replacing text of the change to place linked
	 * positions. This set and linkedPositionRegions must both be non-null when
	 * performChangeAndAddLinkedPositions runs.
	 */
	protected Set<String> allBoxedWords;
	/**
	 * True only when computeTargetElements connected the file buffer itself, so only buffers this
	 * fix opened are disconnected afterwards.
	 */
	protected boolean shouldDisconnect;

	protected ITextFileBufferManager bufferManager;

	protected IPath targetFullPath;

	protected List<IRegion> linkedPositionRegions;

	protected IFile targetFile;
	protected boolean openWizard;

	/**
	 * Kept from computeTargetElements so the same buffer can be disconnected later.
	 */
	private LocationKind locationKind;
	private IPath path;

	/**
	 * Creates a new QuickFix instance.
	 * 
	 * @param marker
	 *            The marker that holds the occurrence description
	 * @param textViewer
	 *            The text viewer that contains the reported marker
	 */
	public BaseAddQuickFix(IMarker marker, ITextViewer textViewer) {
		super(marker, textViewer);
	}

	@Override
	public void initDocument(IDocument document) throws Exception {
		IRfSingleLangProject rfProject = instance.getRfProject();
		if (rfProject == null) {
			return;
		}
		RfManager.getInstance().getRfProject(rfProject.getProject());
	}

	@Override
	public void prepareChange(IDocument document, boolean openEditor) throws Exception {
		// computeElementInfo must come first because openWizard is read straight after it; with
		// openWizard true, no target, parameters or change is computed.
		computeElementInfo();
		if (!openWizard) {
			computeTargetElements();
			computeInstanceEntityGenericVariables();
			// Assigns the shared textChange that getAffectedFiles and
			// performChangeAndAddLinkedPositions read; a null change cancels the fix through the
			// CANCEL status.
			textChange = createChange();

			if (textChange == null) {
				throw new CoreException(Status.CANCEL_STATUS);
			}
		}
	}

	@Override
	public void finishChange(IDocument document, boolean shouldOverrideDocument) throws Exception {
		// Applies textChange only when openWizard is false, the same case in which prepareChange
		// built it.
		if (!openWizard) {
			performChangeAndAddLinkedPositions();
		} else {
			openRefactorAddWizard();
		}
	}

	private void computeTargetElements() throws CoreException {
		IResource instanceDesignElementFileAdapter = instanceEntity.getFileAdapter();
		IResource instanceFileAdapter = instance.getFileAdapter();

		// Both elements need a backing resource; if either lacks one, the fix is cancelled.
		if (instanceDesignElementFileAdapter == null || instanceFileAdapter == null) {
			throw new CoreException(Status.CANCEL_STATUS);
		}

		// The change always lands in the file of the instantiated design element, which must be an
		// IFile for this cast.
		targetFile = (IFile) instanceDesignElementFileAdapter;
		targetFullPath = instanceDesignElementFileAdapter.getFullPath();

		// When both elements are in the same file, the method returns before setting up a buffer
		// or editor, so this.document and editor stay as the base class set them.
		if (instanceDesignElementFileAdapter.equals(instanceFileAdapter)) {
			return;
		}
		bufferManager = FileBuffers.getTextFileBufferManager();

		shouldDisconnect = false;
		final TextFileBufferInfo textFileBufferInfo = DVTFileUtils.getInstance().getBufferInfo(targetFile);
		path = textFileBufferInfo.getPath();
		locationKind = textFileBufferInfo.getLocationKind();

		// An already connected buffer is reused; otherwise the buffer is connected here and
		// flagged so it is disconnected later.
		ITextFileBuffer textFileBuffer = bufferManager.getTextFileBuffer(path, locationKind);
		if (textFileBuffer == null) {
			shouldDisconnect = true;
			bufferManager.connect(path, locationKind, null);
			textFileBuffer = bufferManager.getTextFileBuffer(path, locationKind);
		}
		if (textFileBuffer != null) {
			this.document = textFileBuffer.getDocument();
		}

		if (this.document == null) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
		// Opens or activates an editor on the target file; that editor is the one the change is
		// later performed in.
		editor = (DVTEditor) IDE
				.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
						(IFile) instanceDesignElementFileAdapter);
	}

	@Override
	public IFile[] getAffectedFiles() throws Exception {
		if (!openWizard) {
			final Object[] affectedObjects = textChange.getAffectedObjects();
			// The result has the same length as the affected objects, and any entry that is not an
			// IFile stays null; for example, [file, project] gives [file, null].
			final IFile[] affectedFiles = new IFile[affectedObjects.length];
			for (int i = 0; i < affectedObjects.length; i++) {
				final Object affectedObject = affectedObjects[i];
				if (affectedObject instanceof IFile) {
					affectedFiles[i] = (IFile) affectedObject;
				}
			}
			return affectedFiles;

		} else {
			return new IFile[0];
		}
	}

	private void computeInstanceEntityGenericVariables() {

		// compute entity generic information (for generic quickfix)
		Collection<? extends IRfNamedElement> entityVariables = instanceEntity.getLocalParameters();

		if (entityVariables != null) {
			for (IRfNamedElement var : entityVariables) {
				// Keeps every element except an RfField that is not a parameter, so elements that
				// are not fields always count.
				if (var instanceof RfField && !((RfField) var).isParameter()) {
					continue;
				}
				instanceEntityGenerics.add(var);
			}
		}

		hasGeneric = instanceEntityGenerics != null && !instanceEntityGenerics.isEmpty();
	}

	public void performChangeAndAddLinkedPositions() throws CoreException, BadLocationException,
			BadPositionCategoryException {
		// Applies textChange in the editor and document under this fix's display string before
		// linked positions are set up from its edits.
		DVTTextChangePerformer.getInstance().perform(editor, this.document, getDisplayString(),
				textChange);

		TextEdit[] allEdits = null;
		TextEdit rootEdit = textChange.getEdit();
		// Only the direct children of a MultiTextEdit root are scanned; any other root leaves
		// allEdits null, and no linked positions are made.
		if (rootEdit instanceof MultiTextEdit) {
			allEdits = ((MultiTextEdit) rootEdit).getChildren();
		}

		if (allEdits != null) {
			for (TextEdit edit : allEdits) {
				String editText = "";
				if (edit instanceof InsertEdit) {
					editText = ((InsertEdit) edit).getText();
				} else if (edit instanceof ReplaceEdit) {
					editText = ((ReplaceEdit) edit).getText();
				}

				if (!editText.isEmpty()) {

					int editOffset = edit.getOffset();
					// Regions are computed within the edit text and shifted by the edit's offset.
					// Edits with a negative offset add none, and so do edits with empty text, such
					// as edits that are neither inserts nor replaces.
					if (editOffset >= 0) {
						for (String word : allBoxedWords) {
							linkedPositionRegions.addAll(PSSQuickFixUtil.computeLinkedRegionsForWord(editText, word,
									editOffset));
						}
					}
				}
			}

			if (!linkedPositionRegions.isEmpty()) {
				// add linked positions for all words
				linkedPositions = new DVTLinkedPositionProvider(sourceEditor, editor,
						linkedModel, getCategory(), true, true, textChange);
				for (IRegion region : linkedPositionRegions) {
					linkedPositions.addRegion(region.getOffset(), region.getLength(),
							this.document);
				}

				// The exit policy is given the source editor's cursor and the PSS partitioning
				// name.
				DVTExitPolicyConfig exitPolicy = new DVTExitPolicyConfig(true, sourceEditor.getCursor(),
						"__pss_partitioning");
				linkedPositions.addExitEdit(this.document, exitPolicy);
			}
		}

		// Reached on every normal return of this method, and releases only a buffer that
		// computeTargetElements connected.
		if (shouldDisconnect) {
			bufferManager.disconnect(path, locationKind, null);
		}
	}

	/**
	 * Runs first in prepareChange, in the wizard case as well.
	 */
	abstract public void computeElementInfo();

	abstract protected PSSTextFileChange createChange() throws Exception;

	abstract public void openRefactorAddWizard() throws InterruptedException;

	abstract public String getCategory();
}
