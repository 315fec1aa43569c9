package ro.evvono.dvt.utils;

import java.io.Serializable;
import java.util.Objects;

/**
 * Matches whole strings against a wildcard pattern: '*' stands for any sequence of characters
 * (the empty one included) and '?' for exactly one character. Two matchers are equal when they
 * were built from the same pattern and flags, so they can be used as map keys.
 */
public class StringMatcher implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String fPattern;
	private final boolean fIgnoreCase;
	private final boolean fIgnoreWildCards;
	/**
	 * When set, '/' and '\' count as the same character, so a path pattern written with either
	 * separator matches paths written with the other.
	 */
	private final boolean fAnySeparator;

	/**
	 * @param pattern the pattern; null is taken as the empty pattern
	 * @param ignoreCase letters are compared without regard to case
	 * @param ignoreWildCards '*' and '?' are plain characters, so only the exact text matches
	 */
	public StringMatcher(String pattern, boolean ignoreCase, boolean ignoreWildCards) {
		this(pattern, ignoreCase, ignoreWildCards, false);
	}

	/**
	 * @param anySeparator '/' and '\' match each other (used for path patterns)
	 */
	public StringMatcher(String pattern, boolean ignoreCase, boolean ignoreWildCards, boolean anySeparator) {
		// A null or empty pattern matches only the empty text.
		fPattern = pattern == null ? "" : pattern;
		fIgnoreCase = ignoreCase;
		fIgnoreWildCards = ignoreWildCards;
		fAnySeparator = anySeparator;
	}

	public String getPattern() {
		return fPattern;
	}

	/**
	 * @return true if the whole text matches the pattern; a null text never matches
	 */
	public boolean match(String text) {
		if (text == null)
			return false;
		return match(text, 0, text.length());
	}

	/**
	 * @return true if text[start, end) as a whole matches the pattern
	 */
	public boolean match(String text, int start, int end) {
		if (text == null)
			return false;
		if (fIgnoreWildCards)
			return end - start == fPattern.length() && regionMatches(text, start, 0, fPattern.length());
		// Greedy matching that goes back only to the last star. "a*c" on "abc": the star first
		// takes nothing, 'c' fails on 'b', the star takes 'b', then 'c' matches.
		int t = start, p = 0;
		int starP = -1, starT = -1;
		int plen = fPattern.length();
		while (t < end) {
			// Earlier stars are never revisited; the last star can take anything they would have
			// taken.
			if (p < plen && fPattern.charAt(p) == '*') {
				// remember the star; first try to let it match nothing
				starP = p++;
				starT = t;
			} else if (p < plen && (fPattern.charAt(p) == '?' || same(fPattern.charAt(p), text.charAt(t)))) {
				p++;
				t++;
			} else if (starP >= 0) {
				// let the last star take one more character
				p = starP + 1;
				// Each retry gives the star one more character, so the worst case is text length
				// times pattern length.
				t = ++starT;
			} else {
				return false;
			}
		}
		// Trailing stars match the empty rest: "ab*" matches "ab".
		while (p < plen && fPattern.charAt(p) == '*')
			p++;
		return p == plen;
	}

	private boolean regionMatches(String text, int tStart, int pStart, int len) {
		for (int i = 0; i < len; i++) {
			if (!same(fPattern.charAt(pStart + i), text.charAt(tStart + i)))
				return false;
		}
		return true;
	}

	private boolean same(char p, char t) {
		if (p == t)
			return true;
		// Separators are tested before case, so '/' and '\' meet whatever the case flag.
		if (fAnySeparator && (p == '/' || p == '\\') && (t == '/' || t == '\\'))
			return true;
		if (fIgnoreCase)
			return Character.toLowerCase(p) == Character.toLowerCase(t) || Character.toUpperCase(p) == Character.toUpperCase(t);
		return false;
	}

	@Override
	public int hashCode() {
		// Uses the same four fields as equals, so equal matchers hash alike.
		return Objects.hash(fPattern, fIgnoreCase, fIgnoreWildCards, fAnySeparator);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof StringMatcher))
			return false;
		StringMatcher other = (StringMatcher) obj;
		return fPattern.equals(other.fPattern) && fIgnoreCase == other.fIgnoreCase
				&& fIgnoreWildCards == other.fIgnoreWildCards && fAnySeparator == other.fAnySeparator;
	}

	@Override
	public String toString() {
		return fPattern;
	}
}
