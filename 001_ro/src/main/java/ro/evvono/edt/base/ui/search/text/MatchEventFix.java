package ro.evvono.edt.base.ui.search.text;

import org.eclipse.search.ui.text.Match;
import org.eclipse.search.ui.text.MatchEvent;

/*****************************************************************************
 * A copy of a MatchEvent (same search result and kind) that carries the
 * given set of matches.
 *****************************************************************************/
public class MatchEventFix extends MatchEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Builds a MatchEvent on the same search result and kind as the original, but carrying the
	 * given matches in place of its own.
	 */
	public MatchEventFix(MatchEvent original, Match[] allMatches) {
		super(original.getSearchResult());
		setMatches(allMatches);
		setKind(original.getKind());
	}

}
