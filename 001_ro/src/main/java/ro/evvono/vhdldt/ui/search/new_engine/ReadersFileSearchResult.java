/*
 * Subclass of FileSearchResult that adds no behaviour; its constructor only passes the query to
 * the parent.
 */
package ro.evvono.vhdldt.ui.search.new_engine;

import ro.evvono.dvt.ui.search.BaseTextSearchQuery;
import ro.evvono.vhdldt.ui.search.text.FileSearchResult;

public class ReadersFileSearchResult extends FileSearchResult {
    public ReadersFileSearchResult(BaseTextSearchQuery query) {
        super(query);
    }
}
