package ro.evvono.msdldt.ui.editor.quickfix.quickfixes;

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
import ro.evvono.msdldt.model.reflection.RfField;
import ro.evvono.msdldt.model.reflection.RfManager;
import ro.evvono.msdldt.ui.editor.quickfix.util.MSDLQuickFixUtil;
import ro.evvono.msdldt.ui.refactor.MSDLTextFileChange;

/**
 * Base for quick fixes that add an element either by a direct text change with linked editing or
 * through a refactoring wizard.
 */
public abstract class BaseAddQuickFix extends BaseAbstractQuickFix {

	/**
	 * Subclasses must create this list before prepareChange, since it is appended to
	 * without a null check.
	 */
	protected List<IRfNamedElement> instanceEntityGenerics;
	protected boolean hasGeneric;

	protected IRfDesignElement instanceEntity;

	protected IRfInstanceElement instance;

	protected IRfDesignElement triggerArchitecture;

	protected Set<String> allBoxedWords;

	/**
	 * True only when this fix connected the target buffer itself and must disconnect it
	 * afterwards.
	 */
	protected boolean shouldDisconnect;

	protected ITextFileBufferManager bufferManager;

	protected IPath targetFullPath;

	/**
	 * Must be created by the subclass before finishChange runs; regions are appended to it.
	 */
	protected List<IRegion> linkedPositionRegions;

	protected IFile targetFile;

	protected boolean openWizard;

	private IPath path;

	private LocationKind locationKind;

	/*************************************************************************************************
	 *                                                                                               *
	 *                                 C O N S T R U C T O R                                         *
	 *                                                                                               *
	 *************************************************************************************************/

	public BaseAddQuickFix (IMarker marker, ITextViewer viewer) {
		super (marker, viewer);
	}

	/*********************************************************************************************//**
	 * Operations that could take place before applying the quick fix.
	 * 
	 * @throws Exception
	 *             an exception could appear
	 *********************************************************************************************/
	@Override
	public void initDocument (IDocument document) throws Exception {
		// instance must be set before this runs, or a NullPointerException is thrown.
		IRfSingleLangProject rfProject = instance.getRfProject ();
		if (rfProject == null) {
			return;
		}
		// The result is ignored; the call only makes sure the reflection project is fetched for
		// this project.
		RfManager.getInstance ().getRfProject (rfProject.getProject ());
	}

	/*********************************************************************************************//**
	 * Add change (Used for apply quick fix and get changed files array). If the add item
	 * refactoring wizard is to be opened, no change is created.
	 * 
	 * @param document
	 *            the current document
	 * @param editorChanged
	 *            if editor has changed
	 * @throws Exception
	 *             an exception could appear
	 *********************************************************************************************/
	@Override
	public void prepareChange (IDocument document, boolean editorChanged) throws Exception {
		// computeElementInfo decides openWizard and must fill instance, instanceEntity and
		// allBoxedWords before the steps below.
		computeElementInfo ();
		if (!openWizard) {
			// get the file, document, position for the place with the entity_instantiation
			computeTargetElements ();
			// get the information about the generic variables of the instance_entity
			computeInstanceEntityGenericVariables ();
			// create the text_file_change
			textChange = createChange ();
			if (textChange == null) {
				// A null change cancels the fix instead of applying nothing.
				throw new CoreException (Status.CANCEL_STATUS);
			}
		}
	}

	/*********************************************************************************************//**
	 * do quick fix action
	 * 
	 * @param document
	 *            the current document
	 * @param editorChanged
	 *            if editor has changed
	 * @throws Exception
	 *             an exception could appear
	 *********************************************************************************************/
	@Override
	public void finishChange (IDocument document, boolean editorChanged) throws Exception {
		// openWizard must keep the value from prepareChange so the change exists here.
		if (!openWizard) {
			performChangeAndAddLinkedPositions ();
		}
		else {
			openRefactorAddWizard ();
		}
	}

	/*********************************************************************************************//**
	 * Computes target element information: the file and the document where the original file is
	 * displayed, and opens the editor for it
	 * 
	 * @throws CoreException
	 *             the exception thrown
	 *********************************************************************************************/
	private void computeTargetElements () throws CoreException {
		// Both file adapters must exist, or the fix is cancelled.
		IResource instanceDesignElementFileAdapter = instanceEntity.getFileAdapter ();
		IResource instanceFileAdapter = instance.getFileAdapter ();
		if (instanceDesignElementFileAdapter == null || instanceFileAdapter == null) {
			throw new CoreException (Status.CANCEL_STATUS);
		}
		// The entity's file is the edit target; a non-file resource here would fail the cast.
		this.targetFile = (IFile) instanceDesignElementFileAdapter;
		this.targetFullPath = instanceDesignElementFileAdapter.getFullPath ();
		// When the entity lives in the triggering file, the current document and editor are
		// reused, so no buffer is connected.
		if (instanceDesignElementFileAdapter.equals (instanceFileAdapter)) {
			return;
		}

		bufferManager = FileBuffers.getTextFileBufferManager ();
		shouldDisconnect = false;
		TextFileBufferInfo textFileBufferInfo = DVTFileUtils.getInstance ().getBufferInfo(targetFile);
		path = textFileBufferInfo.getPath ();
		locationKind = textFileBufferInfo.getLocationKind ();

		// Reuse an already open buffer; connect one only if none exists, and remember to
		// disconnect it later.
		ITextFileBuffer textFileBuffer = bufferManager.getTextFileBuffer (path, locationKind);
		if (textFileBuffer == null) {
			shouldDisconnect = true;
			bufferManager.connect (path, locationKind, null);
			textFileBuffer = bufferManager.getTextFileBuffer (path, locationKind);
		}
		if (textFileBuffer != null) {
			this.document = textFileBuffer.getDocument ();
		}

		// Without a document no change can be applied, so the fix is cancelled.
		if (this.document == null) {
			throw new CoreException (Status.CANCEL_STATUS);
		}
		// open editor
		editor = (DVTEditor) IDE.openEditor (PlatformUI.getWorkbench ().getActiveWorkbenchWindow ()
				.getActivePage (), (IFile) instanceDesignElementFileAdapter);
	}

	/*********************************************************************************************//**
	 * get the files affected by the current refactory, in this case if openWizard then the
	 * text_file_change was not initialized and the method returns an array of length 0
	 * 
	 * @return the affected files
	 * @throws Exception
	 *             exceptions could appear
	 *********************************************************************************************/
	@Override
	public IFile[] getAffectedFiles () throws Exception {
		// textChange is set only when openWizard is false, so the wizard path returns an empty
		// array.
		if (!openWizard) {
			Object[] affectedObjects = this.textChange.getAffectedObjects ();
			IFile[] affectedFiles = new IFile [affectedObjects.length];
			for (int i = 0; i < affectedObjects.length; i++) {
				Object affectedObject = affectedObjects [i];
				if (affectedObject instanceof IFile) {
					// Affected objects that are not files leave a null entry in the array.
					affectedFiles [i] = (IFile) affectedObject;
				}
			}
			return affectedFiles;
		}
		return new IFile [] {};
	}

	/*********************************************************************************************//**
	 * get the instance_entity generic variables, skipping fields that are not parameters
	 *********************************************************************************************/
	private void computeInstanceEntityGenericVariables () {
		// Parameters are kept and fields are kept only if they are parameters; other element types
		// are kept without checks.
		Collection<? extends IRfNamedElement> entityVariables = instanceEntity.getLocalParameters ();
		if (entityVariables != null) {
			for (IRfNamedElement entityVariable : entityVariables) {
				if (entityVariable instanceof RfField) {
					RfField g = (RfField) entityVariable;
					if (!g.isParameter ()) {
						continue;
					}
				}
				this.instanceEntityGenerics.add (entityVariable);
			}
		}
		// True when at least one generic was collected.
		this.hasGeneric = this.instanceEntityGenerics != null && !this.instanceEntityGenerics.isEmpty ();
	}

	/*********************************************************************************************//**
	 * perform the change
	 * 
	 * @throws CoreException
	 *             the exception thrown
	 * @throws BadPositionCategoryException
	 *             the exception thrown
	 * @throws BadLocationException
	 *             the exception thrown
	 *********************************************************************************************/
	public void performChangeAndAddLinkedPositions () throws CoreException, BadLocationException,
			BadPositionCategoryException {
		// The change must be applied before reading edit offsets, which are then used as positions
		// in the target document.
		DVTTextChangePerformer.getInstance ().perform (editor, this.document, getDisplayString (),
				textChange);
		TextEdit[] allEdits = null;
		TextEdit rootEdit = this.textChange.getEdit ();
		if (rootEdit instanceof MultiTextEdit) {
			allEdits = ((MultiTextEdit) rootEdit).getChildren ();
		}
		if (allEdits != null) {
			for (TextEdit edit : allEdits) {
				// Edits other than insert and replace carry no text and are skipped.
				String editText = "";
				if (edit instanceof InsertEdit) {
					editText = ((InsertEdit) edit).getText ();
				} else if (edit instanceof ReplaceEdit) {
					editText = ((ReplaceEdit) edit).getText ();
				}
				if (editText.isEmpty ()) {
					continue;
				}
				int editOffset = edit.getOffset ();
				// Negative offsets mark edits without a valid location and are skipped.
				if (editOffset < 0) {
					continue;
				}
				// Every boxed word found in the inserted text becomes a linked region for the user
				// to edit.
				for (String word : allBoxedWords) {
					this.linkedPositionRegions.addAll (MSDLQuickFixUtil.findWordRegions (editText, word,
							editOffset));
				}
			}

			// Linked mode is entered only if at least one region was found.
			if (!this.linkedPositionRegions.isEmpty ()) {
				this.linkedPositions = new DVTLinkedPositionProvider (sourceEditor, editor,
						this.linkedModel, getCategory (), true, true, textChange);
				for (IRegion linkedRegion : this.linkedPositionRegions) {
					this.linkedPositions.addRegion (linkedRegion.getOffset (), linkedRegion
							.getLength (), this.document);
				}
				DVTExitPolicyConfig exitPolicyConfig = new DVTExitPolicyConfig (true, sourceEditor.getCursor (),
						"__msdl_partitioning");
				this.linkedPositions.addExitEdit (this.document, exitPolicyConfig);
			}
		}
		// Only buffers connected by computeTargetElements are released; an exception above skips
		// this and leaves them connected.
		if (shouldDisconnect) {
			bufferManager.disconnect (path, locationKind, null);
		}
	}

	/**
	 * Sets openWizard and the element fields that the rest of the flow relies on.
	 */
	public abstract void computeElementInfo ();

	/*********************************************************************************************//**
	 * create add item change
	 * 
	 * @return the textfilechange
	 *********************************************************************************************/
	protected abstract MSDLTextFileChange createChange () throws Exception;

	/**
	 * Used instead of a text change when openWizard is true.
	 */
	public abstract void openRefactorAddWizard () throws InterruptedException;

	public abstract String getCategory ();
}
