/*
 * Base collapse-macro proposal that keeps the file, editor and document it was created for and
 * lists only that file as affected. Subclasses decide how the collapse is actually carried out.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;

/**
 * Holds the offset and the fixed label and icon for collapse-macro proposals; buildChange does
 * nothing here.
 */
public abstract class QuickAssistCollapseMacroProposalCommon extends DVTAbstractQuickAssistProposal {

	/**
	 * Offset of the collapse request; subclasses read it directly.
	 */
	protected int offset;

	/**
	 * Serves as both the display string and the proposal name, and the shown subclass reuses it as
	 * its command title.
	 */
	public static final String COLLAPSE_MACRO_LABEL = "Collapse macro";

	protected QuickAssistCollapseMacroProposalCommon(IFile file, DVTEditor editor, IDocument document, int offset) {
		this.file = file;
		this.editor = editor;
		this.document = document;
		this.offset = offset;
	}

	@Override
	protected String computeDisplayString() throws Exception {
		return COLLAPSE_MACRO_LABEL;
	}

	@Override
	protected String getProposalName() {
		return COLLAPSE_MACRO_LABEL;
	}

	@Override
	protected void buildChange(IDocument document) throws Exception {
	}

	@Override
	protected IFile[] computeFiles() throws Exception {
		return new IFile[] { file };
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.MACROS);
	}
}
