package ro.evvono.vlogdt.ui.editor.quickassist;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.DeleteEdit;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.dvt.ui.editor.quickassist.util.CreateChangeStatus;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTTextChangePerformer;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;
import ro.evvono.vlogdt.utils.VlogFileUtils;

/**
 * Splits a function or task declaration and definition into extern declaration and definition.
 *
 */
public abstract class QuickAssistSplitProposalCommon extends DVTAbstractQuickAssistProposal {

	/**
	 * Definition that needs to be split
	 */
	protected RfDefElement sourceDefinition;

	/**
	 * {@link RfNamedElement} of sourceDefinition
	 */
	protected RfNamedElement sourceElement;

	/**
	 * Element representing the place where the <code>definition</code> is implemented. This may be the same
	 * <code>RfNamedElement</code> as <code>sourceElement</code> or another one.
	 */
	protected RfNamedElement targetElement;

	protected IResource sourceResource;

	protected IResource targetResource;

	protected VlogTextFileChange sourceChange;

	protected VlogTextFileChange targetChange;

	protected DVTEditor sourceEditor;

	protected IDocument targetDocument;

	protected IDocument sourceDocument;

	/**
	 * sourceElement comes from the definition itself, so sourceDefinition must not be null.
	 */
	protected QuickAssistSplitProposalCommon(RfDefElement sourceDefinition, RfNamedElement targetElement) {
		this.sourceDefinition = sourceDefinition;
		sourceElement = sourceDefinition.getNamedElement();
		this.targetElement = targetElement;
	}

	@Override
	protected void prepare(IDocument document) throws CoreException {
		sourceResource = sourceElement.getFileAdapter();
		sourceEditor = DVTUiUtils.getEditorForResource(sourceResource);
		sourceDocument = document;
		// A missing source editor cancels the proposal. A missing target editor cancels it as well.
		if (sourceEditor == null) {
			throw new CoreException(Status.CANCEL_STATUS);
		}

		targetResource = targetElement.getFileAdapter();
		DVTEditor targetEditor = DVTUiUtils.getEditorForResource(targetResource);
		if (targetEditor == null) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
		targetDocument = targetEditor.getDocument();
	}

	@Override
	public void applyChange(IDocument document) throws CoreException {
		// The edits are applied against the source editor's document even when the composite also
		// changes a second file.
		DVTTextChangePerformer.getInstance().perform(sourceEditor, sourceDocument, getDisplayString(),
				compositeChange);
		onChangeApplied();
	}

	@Override
	protected CreateChangeStatus computeStatus() throws Exception {
		// Order matters: sourceChange must exist before addTargetInsertEdit, which may add to it
		// when both documents are the same.
		prepareSourceChange();
		addTargetInsertEdit();
		compositeChange = buildCompositeChange();
		return CreateChangeStatus.OK;
	}

	/**
	 * @return a composite change with the file changes required to split the function or task
	 *        definition. There may be only one change if the extern prototype and implementation are placed
	 *        in the same file. It may be 2 file changes if they should be in separate files.
	 */
	private CompositeChange buildCompositeChange() {
		CompositeChange change = new CompositeChange(getChangeLabel());
		// When source and target are the same document, targetChange is never created and the
		// insert already sits in sourceChange, so only one file change is added.
		if (targetDocument.equals(sourceDocument)) {
			change.add(sourceChange);
		} else {
			change.add(sourceChange);
			change.add(targetChange);
		}
		return change;
	}

	/**
	 * Adds the target insert edit that places the extern prototype or the implementation in the indicated
	 * location.
	 * 
	 * @throws BadLocationException
	 */
	private void addTargetInsertEdit() throws BadLocationException {
		// Expected layout is [0] = Integer offset, [1] = String text. Other types fail with a
		// ClassCastException.
		Object[] os = getInsertEditParams();
		InsertEdit edit = new InsertEdit((Integer) os[0], (String) os[1]);

		// Adding a second change on the same file would create two changes for one document, so
		// the insert joins the source edit tree instead.
		if (targetDocument.equals(sourceDocument)) {
			sourceChange.addEdit(edit);
		} else {
			targetChange = new VlogTextFileChange(targetResource.getProjectRelativePath().toOSString(),
					(IFile) targetResource);
			targetChange.setEdit(new MultiTextEdit());
			targetChange.addEdit(edit);
		}

	}

	/**
	 * Delete the moved definition from its original position and insert the extern prototype at its original
	 * position.
	 * 
	 * @throws BadLocationException
	 */
	private void prepareSourceChange() throws BadLocationException {
		sourceChange = new VlogTextFileChange(sourceResource.getProjectRelativePath().toOSString(),
				(IFile) sourceResource);
		sourceChange.setEdit(new MultiTextEdit());
		// Expected layout is [0] = Integer offset, [1] = Integer length to delete, [2] = String
		// prototype text.
		Object[] os = getDeleteEditParams();
		DeleteEdit edit = new DeleteEdit((Integer) os[0], (Integer) os[1]);
		sourceChange.addEdit(edit);
		// The insert shares the delete's offset, so the prototype takes the place of the removed
		// text in the same MultiTextEdit.
		InsertEdit edit1 = new InsertEdit((Integer) os[0], (String) os[2]);
		sourceChange.addEdit(edit1);
	}

	@Override
	protected IFile[] getAffectedFiles() throws Exception {
		Object[] affectedObjects = compositeChange.getAffectedObjects();
		// Entries that are not IFile stay null in the returned array, so callers must tolerate
		// null slots.
		IFile[] files = new IFile[affectedObjects.length];
		for (int i = 0; i < affectedObjects.length; i++) {
			Object o = affectedObjects[i];
			if (o instanceof IFile) {
				files[i] = (IFile) o;
			}
		}
		return files;
	}

	@Override
	public Image getImage() {
		ImageDescriptor descriptor = getBaseImageDescriptor();
		Image image = DVTImages.imageCache.get(descriptor);
		// The value 3 is the overlay quadrant passed to DecorationOverlayIcon. Both the base and
		// the decorated image come from the shared cache, so they are not disposed here.
		DecorationOverlayIcon overlayIcon = new DecorationOverlayIcon(image, DVTImages.OVR_EXTERN, 3);
		return DVTImages.imageCache.get(overlayIcon);
	}

	/**
	 * @return The display string to show in the quick fixes list. Example:
	 *        "Split my_task into extern prototype and implementation"
	 */
	@Override
	public String computeDisplayString() {
		return new StringBuilder("Split ").append(getSplitElementName())
				.append(" into extern prototype and implementation").toString();
	}

	@Override
	protected String getLabel() {
		return computeDisplayString();
	}

	@Override
	public DVTFileUtils getFileUtils() {
		return VlogFileUtils.getInstance();
	}

	/**
	 * @return Computes the parameters of the {@link InsertEdit} action added to the target location.
	 * @throws BadLocationException
	 */
	protected abstract Object[] getInsertEditParams() throws BadLocationException;

	/**
	 * @return Computes the parameters of edits that include the {@link DeleteEdit} on the definition being
	 * 		split and {@link InsertEdit} at the definition being split with the extern prototype to be
	 * 		inserted.
	 * @throws BadLocationException
	 */
	protected abstract Object[] getDeleteEditParams() throws BadLocationException;

	/**
	 * @return The base image on which the "extern" overlay is drawn.
	 */
	protected abstract ImageDescriptor getBaseImageDescriptor();

	/**
	 * @return The element being split, as shown in the display string.
	 */
	protected abstract String getSplitElementName();

	/**
	 * @return The name of the composite change.
	 */
	protected abstract String getChangeLabel();

	/**
	 * Called after the refactoring change was applied.
	 */
	protected abstract void onChangeApplied();
}
