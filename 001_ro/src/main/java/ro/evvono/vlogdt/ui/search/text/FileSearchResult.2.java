/*
 * Result container for one query, built by FileSearchQuery.createResult; all behaviour comes from
 * BaseFileSearchResult.
 */
package ro.evvono.vlogdt.ui.search.text;

import ro.evvono.dvt.ui.search.BaseFileSearchResult;
import ro.evvono.dvt.ui.search.BaseTextSearchQuery;

/**
 * Search result for a file search.
 * 
 */
public class FileSearchResult extends BaseFileSearchResult {

    public FileSearchResult(BaseTextSearchQuery _baseTextQuery) {
        super(_baseTextQuery);
    }
}
