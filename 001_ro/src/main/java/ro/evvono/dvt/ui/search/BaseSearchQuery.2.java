package ro.evvono.dvt.ui.search;

import org.eclipse.search.ui.ISearchQuery;

/**
 * Base search query.
 * 
 */
public abstract class BaseSearchQuery implements ISearchQuery {

	/**
	 * Results are never cached, so each run builds a fresh result.
	 */
	public boolean isCacheable() {
		return false;
	}
	
	

}
