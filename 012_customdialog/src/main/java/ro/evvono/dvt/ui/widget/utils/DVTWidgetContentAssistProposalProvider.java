package ro.evvono.dvt.ui.widget.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;

/**
 * Proposes, for a text widget, the fixed strings that start with the text typed before the caret.
 */
public class DVTWidgetContentAssistProposalProvider implements IContentProposalProvider {

	private String[] fProposals;

	private final boolean fCaseSensitive;

	public DVTWidgetContentAssistProposalProvider(String[] proposals) {
		this(proposals, false);
	}

	public DVTWidgetContentAssistProposalProvider(String[] proposals, boolean caseSensitive) {
		fProposals = proposals;
		fCaseSensitive = caseSensitive;
	}

	public void setProposals(String[] proposals) {
		fProposals = proposals;
	}

	@Override
	public IContentProposal[] getProposals(String contents, int position) {
		// The caret may lie past the end of the text, so the prefix is cut at the text's length.
		// Position 0 gives an empty prefix, which every proposal matches.
		String prefix = contents.substring(0, Math.min(position, contents.length()));
		if (!fCaseSensitive) {
			// Both sides are lower-cased with Locale.ROOT, so matching does not depend on the
			// user's locale.
			prefix = prefix.toLowerCase(Locale.ROOT);
		}
		List<IContentProposal> result = new ArrayList<>();
		for (String proposal : fProposals) {
			String candidate = fCaseSensitive ? proposal : proposal.toLowerCase(Locale.ROOT);
			if (candidate.startsWith(prefix)) {
				// The proposal keeps its original case even when it was matched without case.
				result.add(new ContentProposal(proposal));
			}
		}
		return result.toArray(new IContentProposal[result.size()]);
	}
}
