package ro.evvono.pssdt.ui.search.text;

import ro.evvono.dvt.ui.search.BaseFileSearchResult;
import ro.evvono.dvt.ui.search.BaseTextSearchQuery;

/**
 * Result container for text searches; all behaviour comes from the base class and is tied to the
 * query job given here.
 */
public class FileSearchResult extends BaseFileSearchResult {
	// ****************************************************************************
	// Constructor
	// ****************************************************************************

	public FileSearchResult(BaseTextSearchQuery aJob) {
		super(aJob);
	}
}
