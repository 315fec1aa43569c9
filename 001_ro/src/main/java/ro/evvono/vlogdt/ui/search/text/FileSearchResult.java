/*
 * Ties search results to the base file search result behavior and keeps the owning query.
 */
package ro.evvono.vlogdt.ui.search.text;

import ro.evvono.dvt.ui.search.BaseFileSearchResult;
import ro.evvono.dvt.ui.search.BaseTextSearchQuery;

/**
 * Vlog implementation of search result
 */
public class FileSearchResult extends BaseFileSearchResult {

	public FileSearchResult(BaseTextSearchQuery query) {
		super(query);
	}

}
