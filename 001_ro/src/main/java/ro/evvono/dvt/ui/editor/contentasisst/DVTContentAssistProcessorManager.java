package ro.evvono.dvt.ui.editor.contentasisst;

import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;

/**
 * Every method here returns null or 0, so a subclass that does not override them offers no
 * proposals, context information or selection.
 */
public abstract class DVTContentAssistProcessorManager implements DVTContentAssistProcessorManagerCommon {

	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		return null;
	}

	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return null;
	}

	@Override
	public ITextSelection getSelection(ITextViewer viewer) {
		return null;
	}

	/**
	 * Always 0 here; this is not the invocation offset unless a subclass overrides it.
	 */
	public int getOffset() {
		return 0;
	}

	/**
	 * The id of the template context type at the invocation point; null here unless a subclass
	 * overrides it.
	 */
	public String getContextType() {
		return null;
	}

}
