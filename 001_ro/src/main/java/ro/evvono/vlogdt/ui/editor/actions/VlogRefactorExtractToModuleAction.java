package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistExtractToModuleProcessor;

/**
 * 
 * The Action for Extract to Module
 * 
 * 
 */
public class VlogRefactorExtractToModuleAction extends BaseRefactorAction {

	/**
	 * 
	 * Constructor
	 * 
	 * @param bundle a resource bundle object
	 * @param prefix prefix used to access the resource bundle
	 * @param editor the text editor for which the action was created
	 */
	public VlogRefactorExtractToModuleAction(ResourceBundle bundle, String prefix,
			ITextEditor editor) {
		super(bundle, prefix, editor);
		this.dialogTitle = "Extract to Module";
	}

	@Override
	public void run() {
		super.run();
		
		// Relies on super.run having set fViewer before this line.
		ISelection sel = this.fViewer.getSelectionProvider().getSelection();
		if (sel instanceof ITextSelection) {
			// Get selected text
			ITextSelection textSelection = (ITextSelection) sel;
			String selectedText = textSelection.getText();
			// An empty or non-text selection gets a distinct message from an unsupported one.
			if (selectedText == null || selectedText.isEmpty()) {
				popEmptySelection();
				return;
			}
		} else {
			popEmptySelection();
			return;
		}
	
		// Get extract to module processor based on extractToModuleProcessor class and selection text
		QuickAssistExtractToModuleProcessor extractToModuleProcessor = new QuickAssistExtractToModuleProcessor(fViewer);
		ICompletionProposal[] extractToModuleProposal = extractToModuleProcessor.getProposals(false);

		// If no proposals are available show an error
		if (extractToModuleProposal.length == 0) {
			popUnsupportedElement(fElementAtCursor);
			return;
		}
		
		extractToModuleProposal[0].apply(fDocument);
	}
}
