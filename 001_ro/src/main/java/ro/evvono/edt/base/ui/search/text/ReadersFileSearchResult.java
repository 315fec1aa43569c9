/*
 * Subclass of FileSearchResult that adds nothing beyond passing its query up.
 */
package ro.evvono.edt.base.ui.search.text;

import ro.evvono.dvt.ui.search.BaseTextSearchQuery;

public class ReadersFileSearchResult extends FileSearchResult {

	public ReadersFileSearchResult(BaseTextSearchQuery query) {
		super(query);
	}

}
