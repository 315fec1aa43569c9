/*
 * Applies the connect-instance-ports-by-name quick assist from a refactor action. After
 * super.run(), it asks a quick-assist processor built on fViewer for proposals, picks the one
 * whose class is exactly the by-name proposal, and applies it to fDocument. With no proposals or
 * no match it reports the element at the cursor as unsupported.
 */
package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistConnectInstancePortsByNameProposal;
import ro.evvono.vlogdt.ui.editor.quickassist.VlogQuickAssistConnectInstancePortsProcessor;

/**
 * Refactor action to conect, by name, all instance ports.
 */
public class VlogRefactorConnectInstancePortsByNameAction extends BaseRefactorAction {

	public VlogRefactorConnectInstancePortsByNameAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
		dialogTitle = "Connect Instance Ports by Name";
	}

	@Override
	public void run() {
		super.run();
		
		VlogQuickAssistConnectInstancePortsProcessor connectInstancePortsProcessor = new VlogQuickAssistConnectInstancePortsProcessor(fViewer);
		// The by-position action reads this same array from the same processor and keeps a
		// different proposal class.
		ICompletionProposal[] connectInstancePortsByNameProposal = connectInstancePortsProcessor.getProposals(false);
				
		//No proposal, so nothing to do
		if (connectInstancePortsByNameProposal.length == 0) {
			popUnsupportedElement(fElementAtCursor);
			return;
		}
		
		ICompletionProposal foundProposal = null;
		
		for (ICompletionProposal proposal : connectInstancePortsByNameProposal) {
			//Get ICompletionProposal with Name modifier
			if (proposal.getClass().equals(QuickAssistConnectInstancePortsByNameProposal.class)) {
				foundProposal = proposal;
				break;
			}
		}
		
		if (foundProposal == null) {
			popUnsupportedElement(fElementAtCursor);
			return;
		}
		
		// Only the first matching proposal is applied, to the document held by the base action.
		foundProposal.apply(fDocument);
	}
}
