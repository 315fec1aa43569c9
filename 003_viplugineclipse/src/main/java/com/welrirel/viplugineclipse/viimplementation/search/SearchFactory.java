/*
 * Hands out either one shared RegExSearch, whose last query and pattern cache persist across
 * callers, or a new instance.
 */
package com.welrirel.viplugineclipse.viimplementation.search;

public class SearchFactory {
	private static final Search javaRegExSearch = new RegExSearch();

	public static Search getRegExpSearch() {
		return javaRegExSearch;
	}

	public static Search getNewRegExpSearch() {
		return new RegExSearch();
	}
}
