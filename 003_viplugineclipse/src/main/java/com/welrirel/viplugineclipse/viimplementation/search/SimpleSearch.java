/*
 * Finds a literal string with indexOf and lastIndexOf. When nothing is found from the start
 * position, it retries over the whole text. Case follows the regex search's rules: FALSE
 * lowercases both strings, and DEFAULT lowercases them when ignorecase is set, unless smartcase
 * finds an uppercase letter in the query.
 */
package com.welrirel.viplugineclipse.viimplementation.search;

import com.welrirel.viplugineclipse.preferences.PreferenceService;
import com.welrirel.viplugineclipse.viimplementation.util.Region;

public class SimpleSearch extends  Search {

	@Override
	public Region search(final String textStr, final String search, final Search.Direction direction, final Search.Mode mode, final int startPos,
			final Search.CaseSensitive caseSensitive, final long timestamp) {
		final boolean ignoreCase = PreferenceService.getInstance().getBoolean("ignorecase");
		final boolean smartCase = PreferenceService.getInstance().getBoolean("smartcase");

		boolean found = false;
		String searchString = search;
		String text = textStr;

		// TRUE leaves both strings unchanged.
		if (caseSensitive == Search.CaseSensitive.FALSE) {
			text = text.toLowerCase();
			searchString = searchString.toLowerCase();
		} else if ((caseSensitive == Search.CaseSensitive.DEFAULT) && (ignoreCase)) {
			if (smartCase) {
				// if there are uppercase characters in the search string, then ignorecase = false
				for (int i = 0; i < search.length(); i++) {
					if (Character.isUpperCase(search.charAt(i))) {
						found = true;
					}
				}
			}
			if (!found) {
				text = text.toLowerCase();
				searchString = searchString.toLowerCase();
			}
		}

		// Uses the same position shift as the regex search: forward NEW or NEXT starts at startPos
		// + 1 and wraps to 0 at the end. For example, startPos 4 in "abcab" gives 5, then 0.
		int pos = startPos;
		int idx;

		if (direction == Search.Direction.FORWARD) {
			if ((mode == Search.Mode.NEW) || (mode == Search.Mode.NEXT)) {
				pos++;
				if (pos > (text.length() - 1)) {
					pos = 0;
				}
				idx = text.indexOf(searchString, pos);
				// if not found, try with wrapscan
				if (idx == -1) {
					// Unlike the regex search, this retry ignores the wrapsearch preference.
					idx = text.indexOf(searchString);
				}
			} else {
				// previous
				pos--;
				if (pos < 0) {
					pos = text.length() - 1;
				}
				idx = text.lastIndexOf(searchString, pos);
				// if not found, try with wrapscan
				if (idx == -1) {
					idx = text.lastIndexOf(searchString);
				}
			}
		} else if ((mode == Search.Mode.NEW) || (mode == Search.Mode.NEXT)) {
			pos--;
			if (pos < 0) {
				pos = text.length() - 1;
			}
			idx = text.lastIndexOf(searchString, pos);
			// if not found, try with wrapscan
			if (idx == -1) {
				idx = text.lastIndexOf(searchString);
			}
		} else {
			pos++;
			if (pos > (text.length() - 1)) {
				pos = 0;
			}
			idx = text.indexOf(searchString, pos);
			// if not found, try with wrapscan
			if (idx == -1) {
				idx = text.indexOf(searchString);
			}
		}
		if (idx != -1) {
			// The region's length is the query length, so "ab" found at 3 gives Region(3, 2).
			return new Region(idx, searchString.length());
		}
		return null;
	}
}
