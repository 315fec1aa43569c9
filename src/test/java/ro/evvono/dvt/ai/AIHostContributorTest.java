package ro.evvono.dvt.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.junit.jupiter.api.Test;

/**
 * The assistant's host contributor, as AIHostContributorManager loads it for the perspectives and
 * the assistant's Node.js configuration: its code completion processor answers the AI Assistant
 * page, and with no language model chosen it says so.
 */
class AIHostContributorTest {

	@Test
	void completionProcessorAnswersTheAssistantPageWithoutAModel() throws Exception {
		IAIHostContributor host = AIHostContributorManager.INSTANCE.getAiHostContributor();
		ICompletionProcessorAndListener processor = host.getCodeCompletionProcessorAndListener();

		// Called with no viewer and offset 0; with no model chosen, the first proposal carries the
		// explanation.
		ICompletionProposal[] proposals = host.computeCompletionProposalsForAIAssistantPage(processor, null, 0);

		assertTrue(host.isAICodeCompletionProcessorAndListener(processor));
		assertEquals("Unable to compute a completion. A language model must be set before using the AI Assistant!",
				proposals[0].getAdditionalProposalInfo());
	}
}
