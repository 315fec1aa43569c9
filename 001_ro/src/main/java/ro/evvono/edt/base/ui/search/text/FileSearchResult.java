/*
 * Plain subclass of BaseFileSearchResult that only passes the query on; the reader and writer
 * results build on it.
 */
package ro.evvono.edt.base.ui.search.text;

import ro.evvono.dvt.ui.search.BaseFileSearchResult;
import ro.evvono.dvt.ui.search.BaseTextSearchQuery;

public class FileSearchResult extends BaseFileSearchResult {

    public FileSearchResult(BaseTextSearchQuery query) {
        super(query);
    }

}
