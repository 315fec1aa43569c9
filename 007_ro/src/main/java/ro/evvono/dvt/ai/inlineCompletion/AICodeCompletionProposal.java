package ro.evvono.dvt.ai.inlineCompletion;

import java.util.concurrent.CompletableFuture;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension5;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent;

/**
 * A {@link ICompletionProposal} containing a code completion generated using an AI language model.
 */
public class AICodeCompletionProposal implements ICompletionProposal, ICompletionProposalExtension5 {

	/** Max display string length. */
	private static final int displayStringMaxLen = 45;

	/** The offset of the selected text to insert proposal into. */
	private final int selectionOffset;

	/** The length of the text to replace with proposal. */
	private final int selectionLength;

	/** String to display. */
	private final StyledString displayString;

	/** Future of the LLM response. */
	private CompletableFuture<String> llmResponseFuture;
	/** Real text to insert into the document. */
	private String resolvedText;

	/**
	 * Constructor.
	 *
	 * @param offset position of selection to insert the completion into.
	 * @param length how many characters to replace with the completion.
	 * @param llmResponse the actual AI-generated completion.
	 */
	public AICodeCompletionProposal(int offset, int length, String llmResponse) {
		// Offset and length define the range replaced in apply.
		selectionOffset = offset;
		selectionLength = length;

		// display only the first line of the response, truncated to the max display length
		String llmRespFirstLine = llmResponse.split(System.lineSeparator())[0];

		// Example: a 60-character first line shows its first 45 characters plus " ...".
		if (displayStringMaxLen < llmRespFirstLine.length()) {
			displayString = new StyledString(llmRespFirstLine.substring(0, displayStringMaxLen) + " ...");
		} else {
			// " ..." is also added when the response has more lines than the first.
			displayString = new StyledString(llmRespFirstLine
					+ (llmRespFirstLine.length() < llmResponse.length() ? " ..." : ""));
		}

		// The full response, not the truncated display string, is what gets inserted.
		resolvedText = llmResponse;
	}

	@Override
	public void apply(IDocument document) {

	// Errors from replace, such as a range that is no longer valid, are logged and the insertion
	// is skipped.
	try {
		String replacement = resolvedText != null ? resolvedText : "";
		document.replace(selectionOffset, selectionLength, replacement);

	} catch (Exception e) {
		DVTLogger.INSTANCE.logError(e);
	}
	}

	@Override
	public Point getSelection(IDocument document) {
		// Puts the caret right after the inserted text, with an empty selection.
		return new Point(selectionOffset + (resolvedText != null ? resolvedText.length() : 0),
				 0);
	}

	@Override
	public String getAdditionalProposalInfo() {
		if (resolvedText == null) {
			return "Loading...";
		}
		return resolvedText;
	}

	/**
	 * Get the future of the LLM response.
	 */
	public CompletableFuture<String> onLLMResponse() {
		// Never assigned here, so this returns null.
		return llmResponseFuture;
	}

	@Override
	public String getDisplayString() {
		return displayString.getString();
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.TEMPLATE_OBJ);
	}

	@Override
	public IContextInformation getContextInformation() {
		return null;
	}

	@Override
	public Object getAdditionalProposalInfo(IProgressMonitor monitor) {
		DVTTooltipContent dvtTooltipContent = new DVTTooltipContent();
		// Line breaks become <br> so multi-line completions keep their layout in the tooltip.
		dvtTooltipContent.setContent(DVTTooltipContent.TooltipContent.COMMENT,
				getAdditionalProposalInfo().replace(System.lineSeparator(), "<br>"));
		return dvtTooltipContent;
	}
}
