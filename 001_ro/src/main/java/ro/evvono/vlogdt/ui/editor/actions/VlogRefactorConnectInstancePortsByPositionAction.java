package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.vlogdt.ui.editor.quickassist.QuickAssistConnectInstancePortsByPositionProposal;
import ro.evvono.vlogdt.ui.editor.quickassist.VlogQuickAssistConnectInstancePortsProcessor;

/**
 * Refactor action to conect, by position, all instance ports.
 */
public class VlogRefactorConnectInstancePortsByPositionAction extends BaseRefactorAction {

	/**
	 * Refactor Connect Instance Ports By Position action class constructor.
	 * 
	 * @param bundle the resource bundle {@link ResourceBundle}
	 * @param prefix the constructor prefix {@link String}
	 * @param editor the editor {@link ITextEditor}
	 */
	public VlogRefactorConnectInstancePortsByPositionAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
		dialogTitle = "Connect Instance Ports by Position";
	}

	@Override
	public void run() {
		// super.run() sets fViewer, fDocument and fElementAtCursor, which are used below.
		super.run();

		VlogQuickAssistConnectInstancePortsProcessor connectInstancePortsProcessor = new VlogQuickAssistConnectInstancePortsProcessor(fViewer);
		// The same processor serves both variants; the array holds every proposal despite its
		// name.
		ICompletionProposal[] connectInstancePortsByNameProposal = connectInstancePortsProcessor.getProposals(false);
				
		//No proposal, so nothing to do
		if (connectInstancePortsByNameProposal.length == 0) {
			popUnsupportedElement(fElementAtCursor);
			return;
		}
		
		ICompletionProposal foundProposal = null;
		
		for (ICompletionProposal proposal : connectInstancePortsByNameProposal) {
			//Get ICompletionProposal with Position modifier
			if (proposal.getClass().equals(QuickAssistConnectInstancePortsByPositionProposal.class)) {
				foundProposal = proposal;
				break;
			}
		}
		
		if (foundProposal == null) {
			popUnsupportedElement(fElementAtCursor);
			return;
		}
		
		// The proposal edits the document directly, with no wizard or preview.
		foundProposal.apply(fDocument);
	}
}
