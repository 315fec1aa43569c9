/*
 * Constructed from a search result but holds no state.
 */
package ro.evvono.dvt.ui.search;

import org.eclipse.search.ui.text.AbstractTextSearchResult;

public class SearchResultUpdater  {
	public SearchResultUpdater(AbstractTextSearchResult result) {
		super();
	}
}
