/*
 * Subclass of FileSearchResult that only hands its query to the parent constructor.
 */
package ro.evvono.edt.base.ui.search.text;

import ro.evvono.dvt.ui.search.BaseTextSearchQuery;

public class WritersFileSearchResult extends FileSearchResult {

    public WritersFileSearchResult(BaseTextSearchQuery query) {
        super(query);
    }

}
