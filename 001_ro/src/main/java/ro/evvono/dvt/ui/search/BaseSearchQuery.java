package ro.evvono.dvt.ui.search;

import org.eclipse.search.ui.ISearchQuery;

/**
 * Base class for the search queries in this package.
 */

public abstract class BaseSearchQuery implements ISearchQuery {

	/**
	 * Returns true if the query text is empty.
	 */
	public boolean isEmptyQuery() {
		// Default: queries here are never empty unless a subclass overrides this.
		return false;
	}

	/**
	 * Results are never cached, so each run builds a fresh result.
	 */
	public boolean isCacheable() {
		return false;
	}
}
