package ro.evvono.vhdldt.ui.search.new_engine;

import ro.evvono.dvt.ui.search.BaseTextSearchQuery;
import ro.evvono.vhdldt.ui.search.text.FileSearchResult;

/**
 * Adds nothing to FileSearchResult; a separate type for writer search results.
 */
public class WritersFileSearchResult extends FileSearchResult {

	public WritersFileSearchResult(BaseTextSearchQuery query) {
		super(query);
	}
}
