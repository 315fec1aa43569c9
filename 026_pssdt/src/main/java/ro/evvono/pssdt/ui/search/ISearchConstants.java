package ro.evvono.pssdt.ui.search;

import ro.evvono.dvt.ui.search.ISearchConstantsBase;

/**
 * Constants for the kinds of elements a search can look for.
 */
public interface ISearchConstants extends ISearchConstantsBase {

	/**
	 * Values for the 'Search for' option; NewTextSearchEngine runs a plain text search only for
	 * WORD and a declaration search for every other value.
	 */
	public static final int TYPE = 0;
	public static final int FIELD = 1;
	public static final int FUNCTION = 2;
	public static final int POOL = 3;
	public static final int WORD = 4;

}
