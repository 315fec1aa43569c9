package ro.evvono.vhdldt.ui.search.text;

import org.eclipse.search.ui.text.Match;
import org.eclipse.search.ui.text.MatchEvent;

/**
 * A match event with the search result and kind of another event,
 * carrying the given matches instead of the original ones.
 */
public class MatchEventFix extends MatchEvent {
  private static final long serialVersionUID = 1L;

  /**
   * Only the result, kind and matches are carried over; other fields keep their defaults.
   */
  public MatchEventFix(MatchEvent oldMatchEvent, Match[] newMatches) {
      super(oldMatchEvent.getSearchResult());
      
      setMatches(newMatches);
      setKind(oldMatchEvent.getKind());
  }
}
