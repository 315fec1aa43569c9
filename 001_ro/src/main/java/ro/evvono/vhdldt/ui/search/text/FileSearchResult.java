/*
 * Result type for VHDL file queries that only passes the query up to BaseFileSearchResult.
 */
package ro.evvono.vhdldt.ui.search.text;

import ro.evvono.dvt.ui.search.BaseFileSearchResult;
import ro.evvono.dvt.ui.search.BaseTextSearchQuery;

public class FileSearchResult extends BaseFileSearchResult{

	public FileSearchResult(BaseTextSearchQuery query) {
		super(query);
	}

}
