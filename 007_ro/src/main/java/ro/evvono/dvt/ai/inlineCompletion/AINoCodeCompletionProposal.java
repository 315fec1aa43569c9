package ro.evvono.dvt.ai.inlineCompletion;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension5;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent;

/**
 * This class represents an auto-completion proposal that is displayed when there are no other code completions.
 * When the 'Apply' button is pressed, it does nothing.
 */
public class AINoCodeCompletionProposal implements ICompletionProposal, ICompletionProposalExtension5 {

	/** Reason for not having a code completion suggestion available. Used to display tooltip info to the user. */
	enum NoCodeCompletionReason {
		/**
		 * Each reason carries the tooltip text shown for the placeholder entry.
		 */
		LANGUAGE_MODEL_NOT_SET("Unable to compute a completion. A language model must be set before using the AI Assistant!"),
		EMPTY_RESPONSE("Unable to compute a completion. Either the language model didn`t return a valid completion, or an error occurred during postprocessing. Check the 'DVT AI' consoles for more information."),
		REQUEST_TIMEOUT("Unable to compute a completion. The completion request timed out. Check the 'DVT AI Messages' and the 'DVT AI' consoles for more information."),
		UNECPECTED_ERROR("Unable to compute a completion. An unexpected error occurred. Check the 'DVT AI Messages' and the 'DVT AI' consoles for more information.");

		/** Additional information supplied along with the reason for no LLM-generated code completions. */
		String additionalInfo;

		/**
		 * Constructor.
		 *
		 * @param additionalInfo additional information to supply to the user.
		 */
		NoCodeCompletionReason(String additionalInfo) {
			this.additionalInfo = additionalInfo;
		}

		/**
		 * Get additional information.
		 */
		String getAdditionalInfo() {
			return this.additionalInfo;
		}
	}

	/**
	 * Assumed non-null; getAdditionalProposalInfo dereferences it.
	 */
	private NoCodeCompletionReason reason;

	/**
	 * Constructor.
	 *
	 * @param reason reason for not having a code completion suggestion.
	 */
	public AINoCodeCompletionProposal(NoCodeCompletionReason reason) {

		this.reason = reason;
	}

	/**
	 * Applying the placeholder leaves the document unchanged.
	 */
	@Override
	public void apply(IDocument document) {
		// nothing to do
	}

	@Override
	public Point getSelection(IDocument document) {
		// Null means the selection does not change.
		return null;
	}

	@Override
	public String getAdditionalProposalInfo() {
		return reason.getAdditionalInfo();
	}

	@Override
	public String getDisplayString() {
		return "[no proposals]";
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.DESC_ERROR_TASK);
	}

	@Override
	public IContextInformation getContextInformation() {
		return null;
	}

	@Override
	public Object getAdditionalProposalInfo(IProgressMonitor monitor) {
		DVTTooltipContent dvtTooltipContent = new DVTTooltipContent();
		// The whole message is wrapped in bold tags for the tooltip.
		dvtTooltipContent.setContent(DVTTooltipContent.TooltipContent.COMMENT,
				new StringBuilder("<b>")
						.append(getAdditionalProposalInfo())
						.append("</b>")
						.toString());

		return dvtTooltipContent;
	}
}
