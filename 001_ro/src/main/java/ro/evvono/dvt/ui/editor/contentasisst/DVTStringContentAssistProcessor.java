/*
 * Offers a fixed set of completions built once from the map a subclass returns, each inserted at
 * the caret without replacing text. computeCompletionProposals hands straight to createProposals,
 * which turns every map entry into one proposal. The other content assist hooks return null, so
 * there is no context information, auto-activation or validator.
 */
package ro.evvono.dvt.ui.editor.contentasisst;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

import ro.evvono.dvt.ui.DVTImages;

public abstract class DVTStringContentAssistProcessor implements IContentAssistProcessor {
	
	public static final String DISPLAY_PREFIX = "Display ";
	protected static final char PERCENT_CHAR = '%';

	/**
	 * Overwritten in the constructor by createDisplayValues, so proposal order follows the
	 * returned map, not this TreeMap.
	 */
	protected Map<String, String> displayValues = new TreeMap<String, String>();

	public DVTStringContentAssistProcessor( DVTContentAssistProcessorManager manag) {
		displayValues = createDisplayValues();
	}

	/**
	 * Called from the superclass constructor, so subclass fields set by their own initializers are
	 * not yet assigned here.
	 */
	protected abstract Map<String, String> createDisplayValues();

	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		return createProposals(viewer, offset);
	}

	protected ICompletionProposal[] createProposals(ITextViewer viewer, int offset) {
		List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
		for (Map.Entry<String, String> e : displayValues.entrySet()) {
			String displayString = e.getKey();
			// Key K with value V gives the label "K - Display V".
			String dispName = e.getKey() + " - " + DISPLAY_PREFIX + e.getValue();
			// Replacement length 0 inserts at the offset, and the cursor lands just after the
			// inserted key.
			proposals.add(new CompletionProposal(displayString, offset, 0, displayString.length(),
					DVTImages.imageCache.getImage(DVTImages.FORMAT_SPECIFIER), dispName, null, dispName));
		}

		// An empty map gives an empty array rather than null.
		return proposals.toArray(new ICompletionProposal[proposals.size()]);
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

}
