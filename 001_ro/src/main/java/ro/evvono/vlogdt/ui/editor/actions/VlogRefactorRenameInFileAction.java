package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.vlogdt.ui.editor.quickassist.VlogQuickAssistRenameInFileProcessor;

/**
 * 
 * The Action for Rename in file functionality
 * 
 * 
 */
public class VlogRefactorRenameInFileAction extends BaseRefactorAction {

	/**
	 * 
	 * Constructor
	 * 
	 * @param bundle a resource bundle object
	 * @param prefix prefix used to access the resource bundle
	 * @param editor the text editor for which the action was created
	 */
	public VlogRefactorRenameInFileAction(ResourceBundle bundle, String prefix,
			ITextEditor editor) {
		super(bundle, prefix, editor);
		this.dialogTitle = "Rename in file";
	}

	@Override
	public void run() {
		super.run();

		VlogQuickAssistRenameInFileProcessor renameInFileProcessor = new VlogQuickAssistRenameInFileProcessor(fViewer);
		
		ICompletionProposal[] renameInFleProposals = renameInFileProcessor.getProposals(false);

		// If no proposals are available show an error
		if (renameInFleProposals.length == 0) {
			popUnsupportedElement(fElementAtCursor);
			return;
		}

		// Only the first proposal is applied.
		renameInFleProposals[0].apply(fDocument);		
	}	
}
