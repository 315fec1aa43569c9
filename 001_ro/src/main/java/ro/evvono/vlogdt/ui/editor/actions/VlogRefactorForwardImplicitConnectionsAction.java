package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.vlogdt.ui.editor.quickassist.VlogQuickAssistForwardAllImplicitConnectionsProcessor;

/**
 * 
 * The Action for Forward Implicit Port Connections
 * 
 * 
 */
public class VlogRefactorForwardImplicitConnectionsAction extends BaseRefactorAction {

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
	public VlogRefactorForwardImplicitConnectionsAction(ResourceBundle bundle, String prefix,
			ITextEditor editor) {
		super(bundle, prefix, editor);
		this.dialogTitle = "Forward All Implicit Port Connections";
	}

	@Override
	public void run() {
		super.run();
		
		VlogQuickAssistForwardAllImplicitConnectionsProcessor forwardImplicitConnectionsProcessor = new VlogQuickAssistForwardAllImplicitConnectionsProcessor(fViewer);
		ICompletionProposal[] forwardImplicitConnectionsProposal = forwardImplicitConnectionsProcessor.getProposals(false);
		// If no proposals are available show an error
		if (forwardImplicitConnectionsProposal.length == 0 || forwardImplicitConnectionsProposal[0] == null) {
			popUnsupportedElement(fElementAtCursor);
			return;
		}
		
		// Only the first proposal is applied.
		forwardImplicitConnectionsProposal[0].apply(fDocument);
	}
}
