package ro.evvono.dvt.ai;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

/**
 * A content assist processor that also follows the content assist session, and that computes the
 * proposals of the AI assistant's own completion page apart from those of the default page.
 */
public interface ICompletionProcessorAndListener extends IContentAssistProcessor, ICompletionListener {

	/**
	 * Takes the same arguments as computeCompletionProposals: a viewer and an offset into its
	 * document.
	 */
	ICompletionProposal[] computeCompletionProposalsForAIAssistantPage(ITextViewer viewer, int offset);
}
