package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistMoveSelectionToNewFileProcessor;

/**
 * 
 * The Action for Move Selection to New File
 * 
 * 
 */
public class VlogRefactorMoveSelectionToNewFileAction extends BaseRefactorAction {
	/**
	 * 
	 * Constructor
	 * 
	 * @param bundle
	 *            a resource bundle object
	 * @param prefix
	 *            prefix used to access the resource bundle
	 * @param editor
	 *            the text editor for which the action was created
	 */
	public VlogRefactorMoveSelectionToNewFileAction(ResourceBundle bundle, String prefix,
			ITextEditor editor) {
		super(bundle, prefix, editor);
		this.dialogTitle = "Move Selection to New File";
	}

	@Override
	public void run() {
		super.run();

		ISelection sel = this.fViewer.getSelectionProvider().getSelection();
		if (sel instanceof ITextSelection) {
			// Get selected text
			ITextSelection textSelection = (ITextSelection) sel;
			String selectedText = textSelection.getText();
			// Moving needs a non-empty text selection; the cursor alone is not enough.
			if (selectedText == null || selectedText.isEmpty()) {
				popEmptySelection();
				return;
			}
		} else {
			popEmptySelection();
			return;
		}

		// Get move selection to new file processor
		QuickAssistMoveSelectionToNewFileProcessor moveSelectiontoNewFileProcessor = new QuickAssistMoveSelectionToNewFileProcessor(
				fViewer);
		ICompletionProposal[] moveSelectiontoNewFileProposal = moveSelectiontoNewFileProcessor
				.getProposals(false);

		// If no proposals are available show an error
		if (moveSelectiontoNewFileProposal.length == 0) {
			popUnsupportedElement(fElementAtCursor);
			return;
		}
		
		// Only the first proposal is applied; others are ignored.
		moveSelectiontoNewFileProposal[0].apply(fDocument);
	}
}
