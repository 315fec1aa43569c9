/*
 * Runs the split refactoring from the editor. It asks two quick-assist processors, the method one
 * and then the constraint one, for proposals and applies the first proposal it finds to the
 * document.
 */
package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.vlogdt.ui.editor.quickassist.VlogQuickAssistSplitConstraintProcessor;
import ro.evvono.vlogdt.ui.editor.quickassist.VlogQuickAssistSplitMethodProcessor;

public class VlogRefactorSplitAction extends BaseRefactorAction {

	public VlogRefactorSplitAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
		dialogTitle = "Split into extern and implementation";
	}
	
	@Override
	public void run() {
		super.run();
		VlogQuickAssistSplitMethodProcessor splitMethodProcessor = new VlogQuickAssistSplitMethodProcessor(fViewer);
		ICompletionProposal[] splitMethodProposal = splitMethodProcessor.getProposals(false);
		// Only the first proposal is applied. The early return stops the constraint processor from
		// running once a method split was found.
		if (splitMethodProposal.length != 0) {
			splitMethodProposal[0].apply(fDocument);
			return;
		}
		VlogQuickAssistSplitConstraintProcessor splitConstraintProcessor = new VlogQuickAssistSplitConstraintProcessor(fViewer);
		ICompletionProposal[] splitConstraintProposal = splitConstraintProcessor.getProposals(false);
		if (splitConstraintProposal.length != 0) {
			splitConstraintProposal[0].apply(fDocument);
			return;
		}
		// This is reached only when both processors returned empty arrays.
		popUnsupportedElement(fElementAtCursor);
	}
}
