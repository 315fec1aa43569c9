/*
 * A file search result subtype that only passes its query to FileSearchResult.
 */
package ro.evvono.vlogdt.ui.search.new_engine;

import ro.evvono.dvt.ui.search.BaseTextSearchQuery;
import ro.evvono.vlogdt.ui.search.text.FileSearchResult;

public class ReadersFileSearchResult extends FileSearchResult {

    public ReadersFileSearchResult(BaseTextSearchQuery query) {
        super(query);
    }

}
