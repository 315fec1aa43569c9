/*
 * Adds nothing to FileSearchResult: it passes its query to the parent, giving a separate result
 * type.
 */
package ro.evvono.vhdldt.ui.search.new_engine;

import ro.evvono.dvt.ui.search.BaseTextSearchQuery;
import ro.evvono.vhdldt.ui.search.text.FileSearchResult;

public class WritersFileSearchResult extends FileSearchResult {

	public WritersFileSearchResult(BaseTextSearchQuery query) {
		super(query);
	}

}
