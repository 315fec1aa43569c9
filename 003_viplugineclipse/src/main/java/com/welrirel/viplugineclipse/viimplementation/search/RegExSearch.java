/*
 * Implements Search with java.util.regex, compiling the query with MULTILINE and with case flags
 * taken from the ignorecase and smartcase preferences. The compiled pattern is cached per query
 * text and timestamp, so repeated calls with the same timestamp reuse it. A query that fails to
 * compile, or is blank once a trailing bar is removed, falls back to a plain SimpleSearch. Forward
 * steps use Matcher.find from a position. Backward steps scan every match from the start and keep
 * the last one at or before the position.
 */
package com.welrirel.viplugineclipse.viimplementation.search;

import com.welrirel.viplugineclipse.preferences.PreferenceService;
import com.welrirel.viplugineclipse.viimplementation.util.Region;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RegExSearch extends  Search {

	private long cachedTimestamp;
	private Pattern cachedPattern;
	private String cachedRegexText;

	@Override
	public Region search(final String text, final String regex, final Search.Direction direction, final Search.Mode mode, final int startPos, final Search.CaseSensitive caseSensitive, final long timestamp) {

		// A null or empty query finds nothing.
		if ((regex == null) || (regex.length() == 0))
			return null;

		Matcher matcher;

		try {
			Pattern pattern;
			if ((this.cachedTimestamp != timestamp) || (this.cachedRegexText == null) || !this.cachedRegexText.equals(regex)) {
				// Turns the escaped bar \| into a bare |, so it acts as alternation.
				String regexCustom = regex.replace("\\|", "|");

				// Scans back past trailing whitespace and drops a final bar together with
				// everything after it, so "foo| " compiles as "foo".
				for (int i = regex.length() - 1; i >= 0; i--) {
					final char ch = regex.charAt(i);
					if (Character.isWhitespace(ch)) {
						continue;
					}
					if (ch == '|') {
						regexCustom = regex.substring(0, i);
					}
					break;
				}

				// empty regex? do not search at all
				if (regexCustom.trim().isEmpty()) {
					// Throwing here sends a blank pattern, e.g. from the query "|", to the
					// SimpleSearch fallback, which searches for it literally.
					throw new PatternSyntaxException("", regex, 0);
				}

				pattern = Pattern.compile(regexCustom, getFlags(regexCustom, caseSensitive));
				this.cachedTimestamp = timestamp;
				this.cachedPattern = pattern;
				// The cache is keyed on the original query, not regexCustom, because the check
				// above compares the original.
				this.cachedRegexText = regex;
			} else {
				if (this.cachedPattern != null) {
					pattern = this.cachedPattern;
				} else {
					throw new PatternSyntaxException("", regex, 0);
				}
			}

			matcher = pattern.matcher(text);

		} catch (final PatternSyntaxException e) {
			// our regexp is probably invalid - fall back to simple search!
			final SimpleSearch search = new SimpleSearch();
			return  search.search(text, regex, direction, mode, startPos, caseSensitive, timestamp);
		}

		int pos = startPos;
		// A forward NEW or NEXT search starts one past startPos and wraps to 0 past the end; for
		// example, startPos 9 in a 10-character text gives 10, then 0. PREVIOUS steps the other
		// way.
		if (direction == Search.Direction.FORWARD) {
			if ((mode == Search.Mode.NEW) || (mode == Search.Mode.NEXT)) {
				pos++;
				if (pos > (text.length() - 1)) {
					pos = 0;
				}
				return searchForward(matcher, text, pos);
			}
			// previous
			pos--;
			if (pos < 0) {
				pos = text.length() - 1;
			}
			return searchBackward(matcher, text, pos);
		}
		// The backward direction mirrors this: NEW and NEXT step back one, and PREVIOUS steps
		// forward.
		if ((mode == Search.Mode.NEW) || (mode == Search.Mode.NEXT)) {
			pos--;
			if (pos < 0) {
				pos = text.length() - 1;
			}
			return searchBackward(matcher, text, pos);
		}
		pos++;
		if (pos > (text.length() - 1)) {
			pos = 0;
		}
		return searchForward(matcher, text, pos);
	}

	private Region searchForward(final Matcher matcher, final String text, int startPos) {
		int idx = -1;
		String foundStr = "";

		if (matcher.find(startPos)) {
			idx = matcher.start();
			foundStr = matcher.group();
		}

		// wrap search?
		else if (PreferenceService.getInstance().getBoolean("wrapsearch")) {
			if (matcher.find()) {
				idx = matcher.start();
				foundStr = matcher.group();
			}
		}

		if (idx != -1) {
			return new Region(idx, foundStr.length());
		}
			return null;
		}

	/*
	 * Searching backward is much harder with java - here we use a hack and search always
	 * from the beginning.
	 */
	private Region searchBackward(final Matcher matcher, final String text, final int startPos) {
		int idx = -1;
		String foundStr = "";

		int newCursor = -1;
		// Pre-incrementing past each match start also visits overlapping matches, and the last
		// start not beyond startPos is kept. For "ab" in "abab" with startPos 2, starts 0 and 2
		// are found, find(3) fails, and Region(2, 2) is returned.
		while (matcher.find(++newCursor)) {
			newCursor = matcher.start();
			if (newCursor > startPos) {
				break;
			}
			idx = newCursor;
			foundStr = matcher.group();
		}

		// not found anywhere, try wraparound?
		if ((idx == -1) && PreferenceService.getInstance().getBoolean("wrapsearch")) {
			// wrap around
			newCursor = -1;
			// With nothing at or before startPos, this takes the last match in the whole text. The
			// length check keeps find's argument at most text.length(), past which
			// Matcher.find(int) throws.
			while ((newCursor < text.length()) && matcher.find(++newCursor)) {
				newCursor = matcher.start();
				idx = newCursor;
				foundStr = matcher.group();
			}
		}

		if (idx != -1)
			return new Region(idx, foundStr.length());

		return null;
	}

	private int getFlags(final String regex, final Search.CaseSensitive caseSensitive) {
		final boolean ignoreCase = PreferenceService.getInstance().getBoolean("ignorecase");
		final boolean smartCase = PreferenceService.getInstance().getBoolean("smartcase");

		// MULTILINE makes ^ and $ match at every line boundary, not only at the ends of the text.
		int flags = Pattern.MULTILINE;

		// Case-sensitive search?
		if (caseSensitive == Search.CaseSensitive.DEFAULT) {
			if (ignoreCase) {
				if (smartCase) {
					for (int i = 0; i < regex.length(); i++) {
						if (Character.isUpperCase(regex.charAt(i))) {
							return flags;
						}
					}
				}
				flags |= Pattern.CASE_INSENSITIVE;
			}
		} else if (caseSensitive == Search.CaseSensitive.FALSE) {
			flags |= Pattern.CASE_INSENSITIVE;
		}

		return flags;
	}
}
