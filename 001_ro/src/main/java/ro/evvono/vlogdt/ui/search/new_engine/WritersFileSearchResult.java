/*
 * A FileSearchResult subclass that adds nothing and only passes its query to the parent
 * constructor.
 */
package ro.evvono.vlogdt.ui.search.new_engine;

import ro.evvono.dvt.ui.search.BaseTextSearchQuery;
import ro.evvono.vlogdt.ui.search.text.FileSearchResult;

public class WritersFileSearchResult extends FileSearchResult {

	public WritersFileSearchResult(BaseTextSearchQuery query) {
		super(query);
	}


}
