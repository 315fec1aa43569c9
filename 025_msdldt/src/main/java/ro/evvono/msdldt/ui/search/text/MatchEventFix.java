/*
 * Copies an existing match event's search result and kind while swapping in a new match array.
 */
package ro.evvono.msdldt.ui.search.text;

import org.eclipse.search.ui.text.Match;
import org.eclipse.search.ui.text.MatchEvent;

public class MatchEventFix extends MatchEvent {
	private static final long serialVersionUID = 1L;

	/**
	 * public MatchEventFix(MatchEvent aOldMatchEvent, Match[] aNewMatches)
	 * 
	 * @param aOldMatchEvent
	 * @param aNewMatches
	 **/
	public MatchEventFix(MatchEvent aOldMatchEvent, Match[] aNewMatches) {
		// The super call must come first, so the result is taken from the old event before the
		// setters run.
		super(aOldMatchEvent.getSearchResult());
		setMatches(aNewMatches);
		setKind(aOldMatchEvent.getKind());
	}
}
