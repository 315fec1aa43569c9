package ro.evvono.edt.base.ui.search;

import ro.evvono.dvt.ui.search.ISearchConstantsBase;

/**
 * Numeric search-kind codes compared against the kind and searchType values passed to the search
 * engine and visitors.
 */
public interface ISearchConstants extends ISearchConstantsBase {

	/**
	 * The search kind equals 0.
	 */
	public static final int SEARCH_KIND_0 = 0;
	/**
	 * The search kind equals 1.
	 */
	public static final int SEARCH_KIND_1 = 1;
	/**
	 * The search kind equals 2.
	 */
	public static final int SEARCH_KIND_2 = 2;
	/**
	 * The search kind equals 3.
	 */
	public static final int SEARCH_KIND_3 = 3;

	/**
	 * The search kind equals 4.
	 */
	public static final int SEARCH_KIND_4 = 4;
	/**
	 * The search kind equals 5.
	 */
	public static final int SEARCH_KIND_5 = 5;

	/**
	 * The search kind equals 6.
	 */
	public static final int SEARCH_KIND_6 = 6;

	/**
	 * The search kind equals 7.
	 */
	public static final int SEARCH_KIND_7 = 7;

	/**
	 * Together with 6, 7 and 9, this searchType routes NewTextSearchEngine to the plain text
	 * visitor.
	 */
	public static final int SEARCH_KIND_8 = 8;

	public static final int SEARCH_KIND_9 = 9;

	/**
	 * The search kind equals 10.
	 */
	public static final int SEARCH_KIND_10 = 10;

	/**
	 * The search kind equals 11.
	 */
	public static final int SEARCH_KIND_11 = 11;

	/**
	 * The search kind equals 12.
	 */
	public static final int SEARCH_KIND_12 = 12;

	/**
	 * The search kind equals 13.
	 */
	public static final int SEARCH_KIND_13 = 13;

}
