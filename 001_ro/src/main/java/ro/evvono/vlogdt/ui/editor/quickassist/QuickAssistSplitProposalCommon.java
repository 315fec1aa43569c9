/*
 * Turns the splitting of an element into a refactoring change over one or two files. prepare must
 * run first: it finds open editors for the target and reference files and cancels the proposal if
 * either is missing. computeStatus then builds a delete-plus-insert on the target file and an
 * insert that goes into the same change or a separate change for the reference file, and wraps
 * them in a CompositeChange. buildChange performs that composite through DVTTextChangePerformer
 * and then calls afterApply. Subclasses supply the offsets and texts through computeDeleteArgs and
 * computeInsertArgs.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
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
 * Base class for {@link DVTAbstractQuickAssistProposal}s that split an element into an extern prototype and its implementation.
 */
public abstract class QuickAssistSplitProposalCommon extends DVTAbstractQuickAssistProposal {
	
	
	/**
	 * The element being split, as passed to the constructor; subclasses pass it on to the edit
	 * builders.
	 */
	protected RfDefElement element;
	
	/**
	 * Named element of the split element; its file is the one whose text is deleted and replaced.
	 */
	protected RfNamedElement targetElement;
	
	/**
	 * Element whose file receives the inserted text; it may be in the same file as the target.
	 */
	protected RfNamedElement referenceElement;
	
	protected IResource targetResource;
	
	protected IResource referenceResource;
	
	/**
	 * Built in addDeleteAndInsertEdits with a MultiTextEdit root; it also takes the insert edit
	 * when both elements share a document.
	 */
	protected VlogTextFileChange targetChange;
	
	/**
	 * Stays null when the reference and target documents are equal; it is created only for a
	 * separate reference file.
	 */
	protected VlogTextFileChange referenceChange;
	
	protected DVTEditor editor;
	
	protected IDocument referenceDocument;

	protected IDocument document;
	
	
	/**
	 * @param element the element to split.
	 * @param referenceElement the element whose file receives the inserted text.
	 */
	protected QuickAssistSplitProposalCommon(RfDefElement element, RfNamedElement referenceElement) {
		this.element = element;
		this.targetElement = element.getNamedElement();
		this.referenceElement = referenceElement;
	}
		
	
	@Override
	protected CreateChangeStatus computeStatus() throws Exception {
		// Order matters: addDeleteAndInsertEdits creates targetChange, which addInsertEdit may
		// then add to.
		addDeleteAndInsertEdits();
		addInsertEdit();
		compositeChange = createCompositeChange();		
		return CreateChangeStatus.OK;
	}
		
	@Override
	public void buildChange(IDocument document) throws CoreException {
		// Uses the document stored by prepare rather than the argument, and the composite built by
		// computeStatus, so both must have run first.
		DVTTextChangePerformer.getInstance().perform(editor, this.document, getDisplayString(), compositeChange);
		afterApply();
	}


	@Override
	protected void prepare(IDocument document) throws CoreException {
		// The editor found for the target file is the one later used to perform the change.
		targetResource = targetElement.getFileAdapter();
		editor = DVTUiUtils.getEditorForResource(targetResource);
		this.document = document;
		if (editor == null) {
			// Throwing a CoreException with CANCEL_STATUS stops the proposal when the target file
			// has no open editor.
			throw new CoreException(Status.CANCEL_STATUS);
		}
		referenceResource = referenceElement.getFileAdapter();
		// Cancels the proposal when the reference file has no open editor.
		DVTEditor referenceEditor = DVTUiUtils.getEditorForResource(referenceResource);
		if (referenceEditor == null) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
		// The reference document is taken from the open reference editor; it is compared with the
		// target document to decide whether one or two changes are needed.
		referenceDocument = referenceEditor.getDocument();
	}

	protected abstract Object[] computeDeleteArgs() throws BadLocationException;
	
	protected abstract Object[] computeInsertArgs() throws BadLocationException;
	
	protected abstract ImageDescriptor getImageDescriptor(); 
	
	protected abstract String getKindName();

	protected abstract String getChangeName();
	
	protected abstract void afterApply();

	private CompositeChange createCompositeChange() {
		CompositeChange compositeChange = new CompositeChange(getChangeName());
		// Only targetChange is added when both elements share a document, because the insert edit
		// was placed in it and referenceChange was never created.
		if (referenceDocument.equals(document)) {
			compositeChange.add(targetChange);
		} else {
			compositeChange.add(targetChange);
			compositeChange.add(referenceChange);
		}
		return compositeChange;
	}

	private void addInsertEdit() throws BadLocationException {
		Object insertArgs[] = computeInsertArgs();		
		// Element 0 of the insert args must be an Integer offset and element 1 a String; other
		// types throw ClassCastException.
		InsertEdit insertProtoEdit = new InsertEdit((Integer) insertArgs[0], (String) insertArgs[1]);
		if (referenceDocument.equals(document)) {
			targetChange.addEdit(insertProtoEdit);	
		} else {
			referenceChange = new VlogTextFileChange(referenceResource.getProjectRelativePath().toOSString(), (IFile) referenceResource);
			// A MultiTextEdit root is set before adding, so the change can hold the edit.
			referenceChange.setEdit(new MultiTextEdit());
			referenceChange.addEdit(insertProtoEdit);								
		}
	
	}
	
	private void addDeleteAndInsertEdits()	throws BadLocationException {
		targetChange = new VlogTextFileChange(targetResource.getProjectRelativePath().toOSString(), (IFile) targetResource);
		targetChange.setEdit(new MultiTextEdit());
		
		Object deleteArgs[] = computeDeleteArgs();
		// Element 0 is the start offset and element 1 the length to delete.
		DeleteEdit deleteEdit = new DeleteEdit((Integer)deleteArgs[0], (Integer)deleteArgs[1]);
		targetChange.addEdit(deleteEdit);
		// The implementation text from element 2 is inserted at the same offset as the deletion,
		// so the pair acts as a replacement of that range.
		InsertEdit insertImplEdit = new InsertEdit((Integer)deleteArgs[0], (String)deleteArgs[2]);
		targetChange.addEdit(insertImplEdit);
	}


	@Override
	protected IFile[] computeFiles() throws Exception {

		// The composite must already exist, so computeStatus has to run before this. Slots for
		// objects that are not IFile stay null.
		Object[] affectedObjects = compositeChange.getAffectedObjects();
		IFile[] affectedFiles = new IFile[affectedObjects.length];
		for (int i = 0; i < affectedObjects.length; i++) {
			Object object = affectedObjects[i];
			if (object instanceof IFile) {
				affectedFiles[i] = (IFile)object;
			}
		}
		
		return affectedFiles;
	}

	@Override
	public Image getImage() {		
		ImageDescriptor descriptor = getImageDescriptor();
		// The kind icon and the overlaid version are both fetched through the image cache, with
		// the extern overlay placed at the bottom right.
		Image image = DVTImages.imageCache.getImage(descriptor);
		image = DVTImages.imageCache.getImage(new DecorationOverlayIcon(image, DVTImages.OVR_EXTERN, IDecoration.BOTTOM_RIGHT));
		return image;	
	}
	
	@Override
	public String computeDisplayString() {
		return "Split " + getKindName() + " into extern prototype and implementation";
	}

	@Override
	protected String getProposalName() {
		return computeDisplayString();
	}


	@Override
	public DVTFileUtils getFileUtils() {
		return VlogFileUtils.getInstance();
	}

}
