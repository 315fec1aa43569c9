package ro.evvono.vlogdt.ui.editor.quickassist;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;

/**
 * Base class for the quick assist proposal used for macro expanding; it
 * contains the proposal name, image and affected files.
 */
public abstract class QuickAssistExpandMacroProposalCommon extends DVTAbstractQuickAssistProposal {

	/** the string used in the info box; to be used by other quick assists */
	public static final String EXPAND_MACRO_STRING = "Expand macro";
	/** holds the cursor position for reference */
	protected int cursorOffset;

	protected QuickAssistExpandMacroProposalCommon(IFile file, DVTEditor editor, IDocument document, int cursorOffset) {
		super();
		this.file = file;
		this.editor = editor;
		this.document = document;
		this.cursorOffset = cursorOffset;
	}

    @Override
    public String computeDisplayString() {
        return EXPAND_MACRO_STRING;
	}

	@Override
	protected String getProposalName() {
		return EXPAND_MACRO_STRING;
	}

	@Override
	protected void buildChange(IDocument document) throws Exception {
	}
	
    @Override
    protected IFile[] computeFiles() throws Exception {
		// The expansion touches only the file being edited.
		IFile[] affectedFiles = new IFile[1];
		affectedFiles[0] = file;
		
		return affectedFiles;
	}
	
    @Override
    public Image getImage() {
        return DVTImages.imageCache.getImage(DVTImages.MACROS);
    }
}
