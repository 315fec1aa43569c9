/*
 * Creates a match event on the same search result as an existing event, keeping its kind but
 * carrying a caller-supplied set of matches.
 */
package ro.evvono.vlogdt.ui.search.text;

import org.eclipse.search.ui.text.Match;
import org.eclipse.search.ui.text.MatchEvent;

public class MatchEventFix extends MatchEvent {

	private static final long serialVersionUID = 1L;

	public MatchEventFix(MatchEvent event, Match[] matches) {
		super(event.getSearchResult());
		MatchEvent me = event;
		setMatches(matches);
		setKind(me.getKind());
	}

	
}
