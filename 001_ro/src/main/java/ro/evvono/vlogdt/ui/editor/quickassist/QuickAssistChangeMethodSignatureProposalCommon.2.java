/*
 * Shared base for change-signature proposals. It picks the label and icon by whether the
 * refactored element is a task or a function. The constructor casts the element, so it must be an
 * RfFunction. applyChange does nothing, and the only affected file is the one passed in.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

public abstract class QuickAssistChangeMethodSignatureProposalCommon extends DVTAbstractQuickAssistProposal {
	private boolean task;

	protected QuickAssistChangeMethodSignatureProposalCommon(IFile file, DVTEditor editor,
			RfNamedElement refactoredElement) {
		this.file = file;
		this.editor = editor;
		// Read once here, so later label and icon calls depend only on this flag.
		task = ((RfFunction) refactoredElement).isTask();
	}

	@Override
	protected String computeDisplayString() throws Exception {
		return getLabel();
	}

	@Override
	protected String getLabel() {
		return task ? "Change task signature" : "Change function signature";
	}

	@Override
	protected void applyChange(IDocument document) throws Exception {
	}

	@Override
	protected IFile[] getAffectedFiles() throws Exception {
		return new IFile[] { file };
	}

	@Override
	public Image getImage() {
		return task ? DVTImages.imageCache.a(DVTImages.OUTLINE_TASK)
				: DVTImages.imageCache.a(DVTImages.OUTLINE_FUNCTION);
	}

}
