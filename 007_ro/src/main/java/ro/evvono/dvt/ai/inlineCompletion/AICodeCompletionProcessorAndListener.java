package ro.evvono.dvt.ai.inlineCompletion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

import ro.evvono.dvt.ai.AIHostLS;
import ro.evvono.dvt.ai.AIManager;
import ro.evvono.dvt.ai.ICompletionProcessorAndListener;
import ro.evvono.dvt.ai.ModelsManager;
import ro.evvono.dvt.ai.model.responses.InlineCompletionResponse;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Implementation of an {@link ICompletionProcessorAndListener} that computes code completions on demand, using a LLM.
 */
public enum AICodeCompletionProcessorAndListener implements ICompletionProcessorAndListener {

	/**
	 * A single shared processor; the pending request in crtInlineCompletionFuture is shared by
	 * every caller.
	 */
	INSTANCE;

	/** How much to wait for a language model code completion, in seconds */
	private static final int CODE_COMPLETION_WAIT_TIMEOUT_SEC = 20;

	/** Match trailing whitespace characters. */
	private static final Pattern TRAILING_WHITESPACE_PATTERN = Pattern.compile("\\s+$");

	/**
	 * Future of the code completion request currently in progress.
	 */
	private CompletableFuture<InlineCompletionResponse> crtInlineCompletionFuture;

	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {

		// The default page gets only a redirect entry, and only when a model is available and the
		// preference allows it; otherwise null adds no entries.
		if (ModelsManager.INSTANCE.isModelsAvailable() &&
		    PrefConst.isAiInsertShowCodeCompletionsInDefaultList()) {

			return new ICompletionProposal[]{ new AIRedirectCompletionProposal(viewer) };
		}

		return null;
	}

	@Override
	public ICompletionProposal[] computeCompletionProposalsForAIAssistantPage(ITextViewer viewer, int offset) {

		// make sure language model is available
		if (!ModelsManager.INSTANCE.isModelsAvailable()) {
			// A placeholder entry is returned instead of null so the AI page always shows why
			// there are no completions.
			return new ICompletionProposal[]{
					new AINoCodeCompletionProposal(AINoCodeCompletionProposal.NoCodeCompletionReason.
							LANGUAGE_MODEL_NOT_SET)};
		}

		IDocument document = viewer.getDocument();
		if (document == null) {
			// No document means nothing to complete against; null adds no entries.
			return null;
		}

		// cancel the current inline completion if any
		cancelCrtLLMRequest();

		// This blocks the calling thread for up to CODE_COMPLETION_WAIT_TIMEOUT_SEC (20) seconds.
		try {
			// wait for the asynchronously computed completion
			List<String> LLMResponseProposals =
					getLLMResponseFuture(document, offset)
							.get(CODE_COMPLETION_WAIT_TIMEOUT_SEC, TimeUnit.SECONDS);

			// Null comes from a response whose proposal list was empty.
			if (LLMResponseProposals == null || LLMResponseProposals.isEmpty()) {
				// the language model didn't return a valid response
				return new ICompletionProposal[]{
						new AINoCodeCompletionProposal(AINoCodeCompletionProposal.NoCodeCompletionReason.EMPTY_RESPONSE)};
			}

			// Each proposal is inserted at the caret with length 0, so nothing already in the
			// document is replaced.
			return LLMResponseProposals.stream()
				.map(p -> new AICodeCompletionProposal(offset,0, p))
				.toArray(AICodeCompletionProposal[]::new);

		} catch (InterruptedException | ExecutionException e) {
			// Interruption and failures of the future both show the generic error reason.
			return new ICompletionProposal[]{
					new AINoCodeCompletionProposal(AINoCodeCompletionProposal.NoCodeCompletionReason.UNECPECTED_ERROR)};
		} catch (TimeoutException e) {
			return new ICompletionProposal[]{
					new AINoCodeCompletionProposal(AINoCodeCompletionProposal.NoCodeCompletionReason.REQUEST_TIMEOUT)};
		}
	}

	/**
	 * Cancel the LLM request currently in progress.
	 */
	private void cancelCrtLLMRequest() {

		if (crtInlineCompletionFuture == null) return;
		// Cancelling with true asks for interruption; a completed future is unaffected.
		crtInlineCompletionFuture.cancel(true);
	}

	@Override
	public void assistSessionStarted(ContentAssistEvent event) {
		// nothing to do
	}

	/**
	 * Closing the popup cancels the pending request so a late result is not kept waiting for.
	 */
	@Override
	public void assistSessionEnded(ContentAssistEvent event) {
		// cancel the current LLM request if any
		cancelCrtLLMRequest();
	}

	@Override
	public void selectionChanged(ICompletionProposal proposal, boolean smartToggle) {
		// nothing to do
	}

	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return null;
	}

	@Override
	public char[] getCompletionProposalAutoActivationCharacters() {
		return null;
	}

	@Override
	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}

	/**
	 * Get a future that will be completed with LLM-generated proposals.
	 * @param document the document the completion is requested for
	 * @param offset the offset the completion is requested at
	 */
	private CompletableFuture<List<String>> getLLMResponseFuture(IDocument document, int offset) {

		// Completed from the AI manager callback chain; it completes exceptionally if the inline
		// completion future fails or is cancelled.
		CompletableFuture<List<String>> result = new CompletableFuture<>();

		AIManager.getInstance().thenAccept(aiManager -> {
			AIHostLS host = aiManager.getHost();
			// Stored so a later request or the end of the session can cancel it.
			crtInlineCompletionFuture = host.getCore().inlineCompletion();

			crtInlineCompletionFuture.whenComplete((resp, ex) -> {
				if (ex != null) {
					// wrapped so that a cancelled request reaches get() as an ExecutionException
					result.completeExceptionally(new CompletionException(ex));
					return;
				}
				// Once completed with null, the later complete call has no effect.
				if (resp.proposals.isEmpty()) result.complete(null);

				result.complete(postProcessProposal(resp.proposals, document, offset));
			});
		}).whenComplete((v, ex) -> {
			if (ex != null) result.completeExceptionally(ex);
		});

		return result;
	}

	/**
	 * Filter the unwanted characters from a list of proposals and return a modified copy.
	 */
	private List<String> postProcessProposal(List<String> proposals, IDocument document, int offset) {
		List<String> result = new ArrayList<>();
		for (String proposal : proposals) {
			// The check depends only on the caret position, so every proposal is stripped the same
			// way.
			if (TextUtils.isOnlyWhitespaceBefore(document, offset)) {
				// strip leading and trailing whitespaces
				proposal = proposal.trim();
			} else {
				// strip exclusively trailing whitespaces
				proposal = DVTStringUtil.replaceAll(TRAILING_WHITESPACE_PATTERN, proposal, "");
			}
			result.add(proposal);
		}

		return result;
	}

}
