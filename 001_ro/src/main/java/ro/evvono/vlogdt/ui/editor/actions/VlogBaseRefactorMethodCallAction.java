/*
 * Runs the superclass step that finds the element at the cursor, then asks a quick-assist
 * processor for function-call argument proposals on the viewer and applies the chosen one to the
 * document. If there are no proposals, or none matches, the unsupported-element popup is shown
 * instead.
 */
package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.vlogdt.ui.editor.quickassist.VlogQuickAssistFunctionCallArgumentsProcessor;

public abstract class VlogBaseRefactorMethodCallAction  extends BaseRefactorAction {

	/**
	 * Selects the proposal by its exact display string. When null, the first proposal returned is
	 * used.
	 */
	protected String proposalDisplayText;
	
	public VlogBaseRefactorMethodCallAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	@Override
	public void run() {
		// get element at offset
		super.run();

		// get the proposals for 'Change Task / Function parameters'
		VlogQuickAssistFunctionCallArgumentsProcessor refactorFunctionCallProcessor = new VlogQuickAssistFunctionCallArgumentsProcessor(
				fViewer);
		ICompletionProposal[] changeFunctionCallProposal = refactorFunctionCallProcessor.getProposals(false);
		if (changeFunctionCallProposal.length == 0) {
			popUnsupportedElement(fElementAtCursor);
			return;
		}
		
		// find the proposal using the display name 
		ICompletionProposal foundProposal = null;
		for (ICompletionProposal proposal : changeFunctionCallProposal) {
			// A null proposalDisplayText matches every proposal, so the loop stops at the first
			// one.
			if (proposalDisplayText == null || proposalDisplayText.equals(proposal.getDisplayString())){
				foundProposal = proposal;
				break;
			}
		}
		if (foundProposal == null) {
			popUnsupportedElement(fElementAtCursor);
			return;
		}
		
		foundProposal.apply(fDocument);
		
	}

}
