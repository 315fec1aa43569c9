package ro.evvono.dvt.ui.refactor.connect;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;

/**
 * Proposes, for a text field, the suggestions that contain the word typed before the caret
 * (ignoring case), as a filtered list does; with no word typed, all of them.
 */
public class ViewerContentProposalProvider implements IContentProposalProvider {

	private final String[] proposals;

	public ViewerContentProposalProvider(String[] proposals) {
		// A null list counts as empty, so getProposals returns an empty array.
		this.proposals = proposals == null ? new String[0] : proposals;
	}

	@Override
	public IContentProposal[] getProposals(String contents, int position) {
		// Locale.ROOT keeps the case folding the same whatever the default locale is.
		String word = CustomTextContentAdapter.wordBefore(contents, position).toLowerCase(Locale.ROOT);
		List<IContentProposal> result = new ArrayList<IContentProposal>();
		for (String proposal : proposals) {
			// An empty word is contained in every string, so with nothing typed all proposals
			// match; null entries are skipped and the order is kept.
			if (proposal != null && proposal.toLowerCase(Locale.ROOT).contains(word)) {
				result.add(new ContentProposal(proposal));
			}
		}
		return result.toArray(new IContentProposal[result.size()]);
	}
}
