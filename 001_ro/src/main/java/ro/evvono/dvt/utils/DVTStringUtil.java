package ro.evvono.dvt.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;

public final class DVTStringUtil
{
	public static final String lineSeparator = System.lineSeparator();
	public static final String empty = "";
	public static final String space = " ";
	public static final String indent = "    ";
	public static final String equalsSign = "=";
	public static final String colon = ":";
	public static final String openAngle = "<";
	public static final String closeAngle = ">";
	public static final String hashSign = "#";
	public static final String dot = ".";

	public static final Pattern newlinePattern = Pattern.compile("\r\n|\r|\n");
	public static final Pattern anyLineBreakPattern = Pattern.compile("\\R");
	public static final Pattern trailingLineBreakPattern = Pattern.compile("\\R$");
	public static final Pattern leadingLineBreakPattern = Pattern.compile("^\\R");

	public static final Pattern whitespacePattern = Pattern.compile("\\s+");
	public static final Pattern trailingWhitespacePattern = Pattern.compile("[\\s]+$");
	public static final Pattern blankPattern = Pattern.compile("^[\\s]+$");
	public static final Pattern doubleColonPattern = Pattern.compile("::");
	public static final Pattern singleQuotePattern = Pattern.compile("'");
	public static final Pattern escapedDotPattern = Pattern.compile("\\\\\\.");

	public static final Pattern listOfPattern = Pattern.compile("list\\s+of\\s+");
	public static final Pattern interpolationPattern = Pattern.compile("(\\$\\{)|\\}");

	public static final Pattern tabPattern = Pattern.compile("\t");
	public static final Pattern commaPattern = Pattern.compile(",");
	public static final Pattern plusPattern = Pattern.compile("\\+");
	public static final Pattern positiveNumberPattern = Pattern.compile("[1-9]\\d*");
	public static final Pattern commaSpacePattern = Pattern.compile(", ");
	public static final Pattern escapeSequencePattern = Pattern.compile("\\\\([0-7]{3}|x[0-9a-fA-F]{2})");
	public static final Pattern blockCommentPattern = Pattern.compile("/\\*.*?\\*/", Pattern.MULTILINE | Pattern.DOTALL);
	public static final Pattern plusOperatorPattern = Pattern.compile("\\+");
	public static final Pattern backtickWordPattern = Pattern.compile("`\\w+");
	public static final Pattern leadingWhitespacePattern = Pattern.compile("^[\\s]+");
	public static final Pattern multiSlashPattern = Pattern.compile("/+");
	public static final Pattern apostrophePattern = Pattern.compile("'");
	public static final Pattern nonAsciiPattern = Pattern.compile("[^\\p{ASCII}]");

	public static final String concat(Object... values)
	{
		StringBuilder result = new StringBuilder();
		for (Object value : values) {
			if (value == null) {
				result.append("null");
			} else {
				result.append(value.toString());
			}
		}
		return result.toString();
	}

	public static final String joinInts(int[] ints, String separator)
	{
		List<Integer> list = new ArrayList<>();
		for (int i = 0; i < ints.length; i++) {
			list.add(ints[i]);
		}

		return joinIterable(list, separator);
	}

	public static final String joinBytes(byte[] bytes, String separator)
	{
		List<Byte> list = new ArrayList<>();
		for (int i = 0; i < bytes.length; i++) {
			list.add(bytes[i]);
		}

		return joinIterable(list, separator);
	}

	public static final String joinBooleans(boolean[] booleans, String separator)
	{
		List<Boolean> list = new ArrayList<>();
		for (int i = 0; i < booleans.length; i++) {
			list.add(booleans[i]);
		}

		return joinIterable(list, separator);
	}

	/**
	 * Joins objects like String with the separator.
	 *
	 * @param arr the array of objects
	 * @param separator the separator
	 * @return the string representing concatenated elements of arr, in same order, separated by separator
	 */
	public static final <T> String joinArray(T[] arr, String separator)
	{
		return joinIterable(Arrays.asList(arr), separator);
	}

	public static final String joinArray(Iterable<? extends Object> it, String separator)
	{
		return joinIterable(it, separator);
	}

	public static final String join(Iterable<? extends Object> it, String separator)
	{
		return joinIterable(it, separator);
	}

	public static final String joinIterable(Iterable<? extends Object> it, String separator)
	{
		if (it != null) {
			Iterator<?> i = it.iterator();
			if (i.hasNext()) {
				Object first = i.next();
				StringBuilder sb = new StringBuilder(first == null ? empty : first.toString());
				while (i.hasNext()) {
					// Later null elements are appended as "null", while a null first element
					// becomes empty.
					sb.append(separator).append(i.next());
				}
				return sb.toString();
			}
		}
		return empty;
	}

	public static final String joinStream(Stream<? extends Object> stream, String separator)
	{
		if (stream != null) {
			Iterator<?> i = stream.iterator();
			if (i.hasNext()) {
				StringBuilder sb = new StringBuilder(i.next().toString());
				while (i.hasNext()) {
					sb.append(separator).append(i.next());
				}
				return sb.toString();
			}
		}
		return empty;
	}

	/**
	 * Splits a string containing a literal character sequence as divider
	 *
	 * e.g. splitLiteral(".", "abc.def.ghi") = new String[] { "abc", "def", "ghi" }
	 *
	 * @param divider the literal sequence that separates the elements
	 * @param text the string to split
	 * @return an array with the string elements
	 */
	public static final String[] splitLiteral(String divider, String text)
	{
		List<String> result = new ArrayList<>();

		// A trailing divider adds no empty last element: "a." gives ["a"]. A leading divider does
		// give one: ".a" gives ["", "a"].
		int dividerIdx = text.indexOf(divider);
		int previousCutIdx = 0;
		while (dividerIdx >= 0) {
			result.add(text.substring(previousCutIdx, dividerIdx));

			previousCutIdx = dividerIdx + divider.length();
			dividerIdx = text.indexOf(divider, previousCutIdx);
		}

		if ((previousCutIdx >= 0) && (previousCutIdx < text.length())) {
			result.add(text.substring(previousCutIdx));
		}

		return result.toArray(new String[result.size()]);
	}

	/**
	 * Splits a string at the dots, but not at the ones nested in square brackets
	 *
	 * e.g. splitPath("abc.def[g.h].ijk") = new String[] { "abc", "def[g.h]", "ijk" }
	 *
	 * @param path the string to split
	 * @return an array with the string elements
	 */
	public static final String[] splitPath(String path)
	{
		List<String> result = new ArrayList<>();

		// Without brackets the plain split is used. That path does not trim the pieces, while the
		// bracket-aware path below does.
		if (path.indexOf("[") == -1) {
			return splitLiteral(dot, path);
		}

		int bracketDepth = 0;
		StringBuilder currentBuilder = new StringBuilder("");
		for (int i = 0; i < path.length(); i++) {
			char c = path.charAt(i);

			if (c == '[') {
				bracketDepth++;
			}
			if (c == ']') {
				bracketDepth--;
			}

			boolean cutCondition = (c == '.') && (bracketDepth == 0);
			if (cutCondition) {
				result.add(currentBuilder.toString().trim());
				currentBuilder = new StringBuilder("");
			} else {
				currentBuilder.append(c);
			}
		}
		result.add(currentBuilder.toString().trim());

		return result.toArray(new String[result.size()]);
	}

	/**
	 * Wrap text every n characters, at whitespace
	 *
	 * e.g. wrapText(5, "Hello there!") = "Hello \nthere! "
	 *
	 * e.g. wrapText(15, "Hello there!") = "Hello there! "
	 *
	 * @param length max number of characters per line
	 * @param text the text
	 * @return the wrapped string
	 */
	public static final StringBuilder wrapText(int length, String text)
	{
		StringBuilder out = new StringBuilder();
		if (text == null)
			return out;

		int characters = 0;
		String[] parts = DVTStringUtil.whitespacePattern.split(text);

		for (int i = 0; i < parts.length; i++) {
			// Only word characters are counted, not the separating spaces, so a line can exceed
			// length by the number of spaces in it.
			characters += parts[i].length();
			if (characters > length) {
				// A first word longer than the line is emitted as is.
				if (i != 0) // prevent inserting newline if parts[0] is bigger than line
					out.append('\n');
				characters = parts[i].length();
			}
			out.append(parts[i]).append(' ');
		}

		return out;
	}

	public static final List<String> bracketContents(String text)
	{
		// This returns the contents of each top-level bracket pair, in order. For example,
		// "a[x]b[y[z]]" gives ["x", "y[z]"]. With no '[' the result is null, not an empty list.
		int firstOpenBracket = text.indexOf('[');
		if (firstOpenBracket == -1)
			return null; // No bracket in string

		List<String> result = new ArrayList<>();

		int bracketDepth = 1;
		StringBuilder currentBuilder = new StringBuilder("");
		for (int i = firstOpenBracket + 1; i < text.length(); i++) {
			char c = text.charAt(i);

			boolean cutCondition = (c == ']') && (bracketDepth == 1);
			if (cutCondition) {
				result.add(currentBuilder.toString().trim());
				bracketDepth--;
			} else if ((c == '[') && (bracketDepth == 0)) {
				bracketDepth++;
				currentBuilder = new StringBuilder("");
			} else {
				if (c == '[') {
					bracketDepth++;
				}
				if (c == ']') {
					bracketDepth--;
				}

				currentBuilder.append(c);
			}
		}

		return result;
	}

	/**
	 * Similar to wrapText, but it also wraps words that continue for more than "length" characters
	 *
	 * e.g. wrapLongWords(5, "Lorem ipsum...") = "Lorem \nipsum\n... "
	 *
	 * @param length max number of characters per line
	 * @param text the text
	 * @return the wrapped string
	 */
	public static final StringBuilder wrapLongWords(int length, String text)
	{
		StringBuilder out = new StringBuilder();
		if (text == null)
			return out;

		int characters = 0;
		String[] parts = DVTStringUtil.whitespacePattern.split(text);

		for (int i = 0; i < parts.length; i++) {
			String token = parts[i];

			// A word that does not fit starts a new line. If it is still longer than length, it is
			// cut into chunks of length characters.
			if (characters + token.length() > length) {
				out.append('\n');
				while (token.length() > length) {
					out.append(token.substring(0, length));
					out.append('\n');
					token = token.substring(length);
				}

				out.append(token).append(' ');
				characters = token.length();
				continue;
			}

			while (token.length() > length) {
				out.append(token.substring(0, length));
				out.append('\n');
				token = token.substring(length);
			}

			out.append(token).append(' ');
			characters += token.length();
		}

		return out;
	}

	/**
	 * Inserts the breaker after every maxLength characters of a run of non-whitespace characters,
	 * so no run is longer than maxLength; whitespace and shorter runs are kept as they are.
	 *
	 * e.g. breakLongNonWhitespaceSequences("abcdefg hi", 3, '\n') = "abc\ndef\ng hi"
	 */
	public static final String breakLongNonWhitespaceSequences(String text, int maxLength, char breaker)
	{
		if (text == null || maxLength <= 0)
			return text;

		StringBuilder out = new StringBuilder(text.length());
		int run = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isWhitespace(c)) {
				run = 0;
				out.append(c);
				continue;
			}
			if (run == maxLength) {
				out.append(breaker);
				run = 0;
			}
			run++;
			out.append(c);
		}
		return out.toString();
	}

	/**
	 * Wraps Strings at whitespaces: once a line reaches "length" characters, a newline is inserted
	 * before the next whitespace. Does a char-by-char analyze. Useful for XML strings
	 */
	public static final StringBuilder wrapAtWhitespace(int length, String str)
	{
		if (str == null) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		int charCnt = 0;
		for (int i = 0; i < str.length(); i++) {
			charCnt++;

			if ((str.charAt(i) == '\n') || (str.charAt(i) == '\r')) {
				charCnt = 0;
			}
			// The newline goes before the first whitespace reached at or after the limit. Existing
			// line breaks reset the count.
			if (charCnt >= length && Character.isWhitespace(str.charAt(i))) {
				result.append('\n');
				charCnt = 0;
			}

			result.append(str.charAt(i));
		}
		return result;
	}

	/**
	 * Inserts the "insert" character in the string, every "every" characters
	 */
	public static final String insertEvery(String str, int every, char insert)
	{
		if (str == null) {
			return null;
		}
		int count = 0;
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			/* Is it a white space? If it is, reset the count, this is a line break */
			count++;
			if (Character.isWhitespace(str.charAt(i))) {
				count = 0;
			}
			// This looks at the four characters before i, so a preceding "<br>" counts as a line
			// break and resets the count.
			if (i >= 4 && "<br>".equals(str.substring(i - 4, i))) {
				count = 0;
			}
			/* If we reached the limit, insert the character */
			if (count >= every) {
				result.append(insert);
				count = 0;
			}
			result.append(str.charAt(i));
		}

		return result.toString();
	}

	/**
	 * Performs a camelCase aware match, where it will also match the beginning of every
	 * word (capital letters or letters after _)
	 *
	 * This will also cost for getting the first element of the string if it's not upper case
	 *
	 * @param elem the string
	 * @param query the query
	 * @param caseSensitive if the match is case sensitive
	 * @return the score of the match (misses plus skipped word starts), or -1 if no match found
	 */
	public static final int camelIndexOf(String elem, String query, boolean caseSensitive)
	{
		String lowerQuery = query;
		String lowerElem = elem;
		int start = 0; // where the word start scan begins
		int j = 0; // how many "misses" in the matching so far
		int q = -1; // the score of the match
		if (!caseSensitive) {
			lowerElem = elem.toLowerCase();
			lowerQuery = query.toLowerCase();
		}

		// if it's not upper case, count a miss and continue
		if (!Character.isUpperCase(lowerElem.charAt(0)) && (elem.charAt(0) != '_')) {
			q = camelMatchScore(lowerElem, lowerQuery);
			if (q > -1) {
				return q;
			}
			j++; // add one miss
			start = 1;
		}
		for (int i = start; i < lowerElem.length(); i++) {
			if (isWordStart(i, elem)) {
				// skip a leading _ character
				q = camelMatchScore(lowerElem.substring(i + (lowerElem.charAt(i) == '_' ? 1 : 0)), lowerQuery);
				if (q > -1) {
					// j adds one miss for every word start skipped before the match was found.
					return q + j;
				}
				j++;
			}
		}
		return -1;
	}

	/**
	 * @param str the string searched
	 * @param subStr the string looked for
	 * @param caseSensitive if the match is case sensitive
	 * @return the index of the first occurrence of subStr in str, or -1 if there is none
	 */
	public static final int indexOf(String str, String subStr, boolean caseSensitive)
	{
		if (caseSensitive) {
			return str.indexOf(subStr);
		}
		return str.toLowerCase().indexOf(subStr.toLowerCase());
	}

	/*
	 * Figure out if the substring is found in the string, from the start, word-wise (by cameling)
	 * and return a score where 0 means perfect match (as opposed to misses) and -1 means no match
	 */
	public static final int camelMatchScore(String str, String subStr)
	{
		String lowerStr = str.toLowerCase();
		String lowerSubStr = subStr.toLowerCase();
		// Both strings must be non-empty and must start with the same letter, ignoring case.
		if (lowerStr.charAt(0) != lowerSubStr.charAt(0)) {
			return -1;
		}
		int miss = 0;
		int subPtr = 0;
		int strPrt0 = 0;

		if (!Character.isUpperCase(str.charAt(0)) && (str.charAt(0) != '_')) {
			miss += charCost(str.charAt(0), subStr.charAt(0));
			subPtr++;
			strPrt0++;
		}
		for (int i = strPrt0; i < str.length(); i++) {

			if (subPtr == subStr.length()) {
				return miss; // no need to continue if the substring is at it's end
			}
			if (str.charAt(i) == '_') {
				// In a run of underscores only the last one counts as a possible word start.
				if ((i + 1 < str.length()) && (str.charAt(i + 1) == '_')) {
					// 2 underscores in a row: move on to the next one
					continue;
				} else if (subStr.charAt(subPtr) != '_') {
					miss++;
				}
				if ((i + 1) == str.length()) {
					// trailing underscore: skip the underscores of the substring and stop
					subPtr = skipUnderscores(subStr, subPtr);
					break;
				}
			}

			if (isWordStart(i, str)) {
				// handle underscores by skipping the source counter
				int cameled = (str.charAt(i) == '_') ? 1 : 0;
				// skip all of the underscores from the substring
				int underscoreMiss = skipUnderscores(subStr, subPtr) - subPtr;
				if ((underscoreMiss > 0) && (cameled == 0) && !isUpperAfterUnderscore(str, i)) {
					miss++;
				}
				// If the query ends in underscores that match here, the match is complete.
				if (subPtr + underscoreMiss == subStr.length()) {
					return miss;
				}
				subPtr += underscoreMiss; // adjust the substring pointer
				i += cameled; // adjust the string pointer
				if (lowerStr.charAt(i) == lowerSubStr.charAt(subPtr)) {
					miss += charCost(str.charAt(i), subStr.charAt(subPtr));
					// starting a new word, great news. shift the sub string pointer and go next
					subPtr++;
				} else {
					// oh no, it is not a match
					return -1;
				}
			} else if (str.charAt(i) == subStr.charAt(subPtr)) {
				subPtr++; // cool, got lucky with on the exact match
			} else if (Character.isLowerCase(subStr.charAt(subPtr))) {
				/*
				 * not a word start, not a match: fail if the sub string ptr is at lower case,
				 * otherwise keep looking for the next word start
				 */
				return -1;
			}
		}

		if (subPtr < subStr.length()) {
			return -1;
		}

		return miss;
	}

	/*
	 * helper for camelMatchScore
	 */
	private static final boolean isUpperAfterUnderscore(String str, int start)
	{
		return Character.isUpperCase(str.charAt(start)) && (start > 0) && (str.charAt(start - 1) == '_');
	}

	/*
	 * helper for camelMatchScore
	 */
	private static final int skipUnderscores(String str, int start)
	{
		int result;
		for (result = start; result < str.length(); result++) {
			if (str.charAt(result) != '_') {
				return result;
			}
		}
		return result;
	}

	/*
	 * helper for camelMatchScore
	 */
	private static final int charCost(char char1, char char2)
	{
		return (char1 == char2) ? 0 : 1;
	}

	/*
	 * helper for camelIndexOf
	 */
	private static final boolean isWordStart(int pos, String str)
	{
		// A word start is an upper-case letter, or an '_' followed by a character that is neither
		// upper case nor '_'.
		if (Character.isUpperCase(str.charAt(pos))
				|| ((pos + 1 < str.length()) && (str.charAt(pos) == '_')
						&& (!Character.isUpperCase(str.charAt(pos + 1)) && (str.charAt(pos + 1) != '_')))) {
			return true;
		} else {
			return false;
		}
	}

	private static final IPhoneticDistanceAlgorithm phoneticDistanceAlgorithm = new DefaultPhoneticDistanceAlgorithm();

	// Query techniques
	public static final int flagWholeString = 0x0001;
	public static final int flagPrefix = 0x0002;
	public static final int flagContains = 0x0004;
	public static final int flagIgnoreCase = 0x0008;
	public static final int flagPhonetic = 0x0010;

	// Extra actions
	public static final int flagCompact = 0x0020;
	public static final int flagAccessor = 0x0040; // also try the "get" and "get_" prefixed query

	// Extra techniques
	public static final int flagReserved256 = 0x0100;
	public static final int flagReserved512 = 0x0200;

	/**
	 * Generic matcher for search. Matches can be done in multiple ways
	 *
	 * @param candidate the string compared to the query
	 *
	 * @param query the query
	 *
	 * @param matchingFlags the flags for comparing different aspects of the candiate and the queriy
	 *
	 * @return true if the query matches the string. An empty query always matches, unless phonetic or whole string
	 *         matching is requested
	 */
	public static final boolean matchesWithFlags(String candidate, String query, int matchingFlags)
	{
		final boolean doIgnoreCase = ((matchingFlags & flagIgnoreCase) != 0);
		final int queryLength = query.length();

		// Phonetic matching takes precedence. When that flag is set, the method returns before any
		// other technique is tried.
		int maxDistance = maxPhoneticDistance(query);
		if ((matchingFlags & flagPhonetic) != 0) {
			// plain
			int distance = phoneticDistanceAlgorithm.computeDistance(query, candidate);
			if (distance < maxDistance) {
				return true;
			}

			// starts with "get"
			if ((matchingFlags & flagAccessor) != 0) {
				distance = phoneticDistanceAlgorithm.computeDistance("get" + query, candidate);
				if (distance < maxDistance) {
					return true;
				}

				distance = phoneticDistanceAlgorithm.computeDistance("get_" + query, candidate);
				if (distance < maxDistance) {
					return true;
				}
			}

			return false;
		}

		// separately handle the flagWholeString, to differentiate between empty query and flagWholeString
		if ((matchingFlags & flagWholeString) != 0) {

			// Comparing over the longer length only succeeds when both strings have the same length
			return candidate.regionMatches(
					doIgnoreCase,
					0,
					query,
					0,
					Math.max(candidate.length(), queryLength));
		}

		if (queryLength == 0) {
			return true; // an empty query matches everything
		}

		if ((matchingFlags & flagPrefix) != 0) {
			final boolean prefixMatch = candidate.regionMatches(doIgnoreCase, 0, query, 0, queryLength);
			if (prefixMatch) {
				return prefixMatch;
			}
		}

		if ((matchingFlags & flagContains) != 0) {

			if (candidate.isEmpty()) {
				return false;
			}

			// Match in the camelized candidate
			final CharSequence candidateCamelized = camelToRegex(candidate, doIgnoreCase);
			final Pattern queryUnderscoredAsRegex = camelPattern(query, doIgnoreCase);
			final Matcher matcher = queryUnderscoredAsRegex.matcher(candidateCamelized);
			boolean contains = matcher.find();
			if (contains) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Marks the start of the candidate and each of its word starts (camel humps and underscores) with '@'
	 *
	 * @param candidate the string to camelize
	 * @param doIgnoreCase true if the match shouldn't be case sensitive
	 *
	 * @return the marked candidate
	 */
	private static final CharSequence camelToRegex(String candidate, boolean doIgnoreCase)
	{
		// [!] Prefix the string with a marker - start of string
		// Rationale: The query regex always starts with '@'
		// Same marker in both: candidate and query
		final StringBuilder candidateCamelized = new StringBuilder();
		// The query regex always begins with '@', so the candidate needs the same marker at its
		// start for a prefix match to be found.
		candidateCamelized.append('@');

		final int len = candidate.length();

		final int usMarker = 3;
		final int ucMarker = 2;
		final int lcMarker = 1;
		final int startMarker = 0;

		int state = startMarker;
		int prevState = 0; // unused at the start
		boolean prevIsLowerCase = false; // unused at the start
		for (int i = 0; i < len; i++) {
			final char ch = candidate.charAt(i);

			// enforce the same case for candidate and query
			// this is important for ignoring case
			final char chc = doIgnoreCase ? Character.toLowerCase(ch) : ch;

			final boolean isCharLowerCase = Character.isLowerCase(ch);
			final boolean isCharNumeric = Character.isDigit(ch);
			switch (state) {
				case startMarker:
					if (isCharLowerCase || isCharNumeric) {
						candidateCamelized.append(chc);
						prevState = state;
						state = lcMarker;
					} else if (ch == '_') {
						candidateCamelized.append(chc);
					} else {
						candidateCamelized.append(chc);
						prevState = state;
						state = ucMarker;
					}

					break;

				case lcMarker:
					if (isCharLowerCase || isCharNumeric) {
						candidateCamelized.append(chc);
						prevState = state;
						state = lcMarker;
					} else if (ch == '_') {
						// A run of underscores becomes a single '@', and the underscores
						// themselves are not copied.
						candidateCamelized.append('@');
						prevState = state;
						state = usMarker;
					} else {
						// Append cam marker + new upper char
						// Ex: 'getC' -> 'get@C'
						candidateCamelized.append('@');
						candidateCamelized.append(chc);
						prevState = state;
						state = ucMarker;
					}

					break;

				case ucMarker:
					if ((prevState == ucMarker)
							&& (prevIsLowerCase == false)
							&& isCharLowerCase) {
						// Two upper case letters followed by a lower case one:
						// insert the marker before the last upper case letter
						candidateCamelized.insert(candidateCamelized.length() - 1, '@');
						candidateCamelized.append(ch);
						prevState = state;
						state = lcMarker;
					} else if (ch == '_') {
						candidateCamelized.append('@');
						prevState = state;
						state = usMarker;
					} else if (isCharLowerCase || isCharNumeric) {
						candidateCamelized.append(chc);
						prevState = state;
						state = lcMarker;
					} else {
						candidateCamelized.append(chc);
						prevState = state;
						state = ucMarker;
					}

					break;

				case usMarker:
					if (ch == '_') {
						// eat multiple '_'
						prevState = state;
						state = usMarker;
					} else if (isCharLowerCase || isCharNumeric) {
						// previous state was '_'
						candidateCamelized.append(chc);
						prevState = state;
						state = lcMarker;
					} else {
						candidateCamelized.append(chc);
						prevState = state;
						state = ucMarker;
					}

					break;

				default:
					break;
			}

			prevIsLowerCase = isCharLowerCase;
		}

		return candidateCamelized;
	}

	/*
	 * Caches of the compiled query patterns, one per case mode
	 */
	private static final Map<String, Pattern> caseSensitivePatternCache = Collections
			.synchronizedMap(new LRUCache<>(4));
	private static final Map<String, Pattern> caseInsensitivePatternCache = Collections
			.synchronizedMap(new LRUCache<>(4));

	private static final Pattern regexMetaPattern = Pattern.compile("[\\\\\\[\\](){}.*+?^$|]");
	private static final Pattern camelBoundaryPattern = Pattern.compile("(?<=[^_])(?=[A-Z])");
	private static final Pattern underscoreRunPattern = Pattern.compile("(?<=[^_])_+");

	/**
	 * Compiles the query into a regex matching the word starts of a camelized candidate
	 *
	 * @param query the query
	 * @param doIgnoreCase true if the match shouldn't be case sensitive
	 *
	 * @return the camel pattern
	 */
	private static final Pattern camelPattern(String query, boolean doIgnoreCase)
	{
		final Map<String, Pattern> cache = doIgnoreCase ? caseSensitivePatternCache
				: caseInsensitivePatternCache;

		Pattern pattern = cache.get(query);
		if (pattern == null) {
			final String wildcard = doIgnoreCase ? "[a-z0-9]*" : "[A-Za-z0-9]*";
			// Regex metacharacters such as '$' are escaped so that a query containing them is
			// matched literally and not read as regex syntax.
			final String escapedQuery = regexMetaPattern.matcher(query).replaceAll("\\\\$0");

			// Start is now marked for a Pattern => find
			final String q6 = camelBoundaryPattern.matcher(escapedQuery)
					.replaceAll(wildcard + "@?");

			final String q9 = underscoreRunPattern.matcher(q6)
					.replaceAll(wildcard + "@");

			final String q10 = "@" + q9;

			// Support case insensitive
			final String queryAsRegex = doIgnoreCase ? q10.toLowerCase()
					: q10;

			// On every cache miss, pattern compilation shall take place once
			pattern = Pattern.compile(queryAsRegex);

			cache.put(query, pattern);
		}

		return pattern;
	}

	/**
	 * Appends the second string to the first one a number of times, e.g <p>
	 * repeat("x", "ab", 2) => "xabab"
	 *
	 * @param initString the string to start with
	 * @param pattern the string appended repeatedly
	 * @param times the number of times the second string is appended
	 * @return Result string
	 */
	public static final String repeat(String initString, String pattern, int times)
	{
		String result = initString;
		for (int i = 0; i < times; i++) {
			result = result.concat(pattern);
		}
		return result;
	}

	/**
	 * Read string from a stream. The stream will be closed after reading it.
	 *
	 * @param in Stream to read from.
	 * @return String of the stream contents read until an error or the end, or null if the stream is null.
	 */
	public static final String readStream(InputStream in)
	{
		if (in == null) {
			return null;
		}
		char[] buffer = new char[4096];
		StringBuilder strBuilder = new StringBuilder();
		try {
			// UTF-8 is always used, whatever the platform charset. The reader is closed in the
			// finally block even when reading fails.
			Reader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			try {
				int len = 0;
				// read returns -1 at the end of the stream, and 0-length reads simply append
				// nothing.
				while ((len = reader.read(buffer, 0, buffer.length)) >= 0) {
					strBuilder.append(buffer, 0, len);
				}
			} finally {
				reader.close();
			}
		} catch (IOException mue) {
			// ignored: return what was read so far
		}
		return strBuilder.toString();
	}

	/**
	 * Computes the md5 signature of a string.
	 *
	 * @param string The string to md5.
	 * @return A byte array with the md5 value or null if the input was null.
	 */
	public static final byte[] md5(String string)
	{
		if (string == null) {
			return null;
		}

		byte[] md5 = null;

		try {
			// MD5 is a required MessageDigest algorithm on every Java platform, so the null result
			// is only for null input.
			md5 = MessageDigest.getInstance("MD5").digest(string.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			// Should never happen because "MD5"
		}

		return md5;
	}

	/**
	 * Generates a hex string from a byte array.
	 *
	 * @param inArray the bytes to convert
	 * @return A string containing the hex values.
	 */
	public static final String toHex(final byte[] inArray)
	{
		final StringBuilder result = new StringBuilder();
		for (final byte c : inArray) {
			// %02X formats a byte as unsigned with two digits, so -1 becomes "FF" and 10 becomes
			// "0A".
			result.append(String.format("%02X", c));
		}
		return result.toString();
	}

	public static final boolean isNumeric(String string)
	{
		// An empty string, "-" or "_" has no digit and is not numeric.
		if (string.isEmpty()) {
			return false;
		}

		boolean hasDigit = false;
		for (int i = 0; i < string.length(); i++) {
			final char c = string.charAt(i);

			if ((i == 0) && (c == '-')) {
				// Leading minus sign (hyphen) is allowed
				continue;
			} else if (c == '_') {
				// Number can contain underscores
				continue;
			}

			if (!Character.isDigit(c)) {
				return false;
			}

			hasDigit = true;
		}
		return hasDigit;
	}

	/**
	 * @return true if the string is a decimal integer: digits, with an optional leading minus sign
	 */
	public static final boolean isInteger(final String string)
	{
		if ((string == null) || string.isEmpty()) {
			return false;
		}

		final int start = (string.charAt(0) == '-') ? 1 : 0;
		if (start == string.length()) {
			return false;
		}
		for (int i = start; i < string.length(); i++) {
			if (!Character.isDigit(string.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static final String escapeNonAlphanumeric(final String typeName)
	{
		if (typeName == null) {
			return null;
		}

		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < typeName.length(); ++i) {
			final char ch = typeName.charAt(i);

			final boolean isLetterOrDigit = Character.isLetterOrDigit(ch);
			if (!isLetterOrDigit) {
				sb.append('\\'); // Escape if not a letter or digit
			}

			sb.append(ch);
		}

		return sb.toString();
	}

	/**
	 * Capitalize the first character of each word
	 *
	 * @return The capitalized input or null if it's null
	 */
	public static final String capitalizeWords(String str)
	{
		if (str == null) {
			return str;
		}

		final int len = str.length();
		final StringBuilder buf = new StringBuilder(len);
		boolean capitalizeNext = true;
		for (int i = 0; i < len; i++) {
			final char ch = str.charAt(i);

			if (Character.isWhitespace(ch)) {
				buf.append(Character.toLowerCase(ch));
				capitalizeNext = true;
			} else if (capitalizeNext) {
				// Title case is used instead of upper case, which matters for digraph characters
				// that have a separate title form.
				buf.append(Character.toTitleCase(ch));
				capitalizeNext = false;
			} else {
				buf.append(ch);
			}
		}

		return buf.toString();
	}

	/*
	 * Title-cases each word and lower cases the rest, turning whitespace and underscores into spaces
	 */
	public static final String toSpacedTitle(final String str)
	{
		if (str == null) {
			return str;
		}

		final int len = str.length();
		final StringBuilder buf = new StringBuilder(len);
		boolean capitalizeNext = true;
		for (int i = 0; i < len; i++) {
			final char ch = str.charAt(i);
			boolean isWhitespaceChar = Character.isWhitespace(ch) || ch == '_';

			if (isWhitespaceChar) {
				// Whitespace and underscores become single spaces each, so runs are not collapsed.
				buf.append(' ');
				capitalizeNext = true;
			} else if (capitalizeNext) {
				buf.append(Character.toTitleCase(ch));
				capitalizeNext = false;
			} else {
				buf.append(Character.toLowerCase(ch));
			}
		}

		return buf.toString();
	}

	public static final String stripMarker(String str, final boolean doIntern)
	{
		if (str == null) {
			return null;
		}

		// A string ending with the marker loses its first and last characters
		if ((str.length() > 0) && (str.charAt(str.length() - 1) == '\ufff0')) {
			// Both the first and the last character are removed. This assumes a matching opening
			// character at the front.
			str = str.substring(1, str.length() - 1);
		}

		return doIntern ? DVTStringUtil.intern(str) : str;
	}

	private static final Map<String, String> lowerCaseCache = new LRUCache<>(32);

	public static final String toLowerCached(final String str)
	{
		if ((str == null) || str.isEmpty()) {
			return str; // Nothing to compute: no cache needed
		}

		final String lowerCase;

		// All reads and writes of the cache happen under this lock, because the map itself is not
		// synchronized.
		synchronized (lowerCaseCache) {
			lowerCase = lowerCaseCache.get(str);
			if (lowerCase != null) {
				return lowerCase;
			}

			final String newLowerCase = str.toLowerCase();
			lowerCaseCache.put(str, newLowerCase);

			// Compute toLower once
			lowerCaseCache.put(newLowerCase, newLowerCase);

			return newLowerCase;
		}
	}

	private static class Interner<T>
	{
		private final T[] table;

		@SuppressWarnings("unchecked")
		public Interner(final int size)
		{
			table = (T[]) new Object[size];
		}

		public final T intern(final T str)
		{
			if (str == null) {
				return null;
			}

			// Always between 0 and table.length - 1
			final int index = (str.hashCode() & Integer.MAX_VALUE) % table.length;

			final T check = table[index];
			// Each slot holds one entry. On a collision with a different string the newcomer
			// replaces the old one and is returned as is. Only an equal string already in the slot
			// is swapped for the stored instance.
			if ((check == null) || !str.equals(check)) {
				table[index] = str;
				return str;
			}

			return check;
		}
	}

	/**
	 * The table has a fixed size and never grows. Interning is therefore best effort: the result
	 * equals the input, but it is the shared instance only when no other string has taken the slot
	 * since.
	 */
	private static final Interner<String> stringInterner = new Interner<>(32707);

	public static final String intern(final String str)
	{
		if (str == null) {
			return null;
		}

		return stringInterner.intern(str);
	}

	public static int parseIntOrDefault(final String text, final int defaultValue)
	{
		if ((text == null) || text.isEmpty()) {
			return defaultValue;
		}

		// Skip the underscore, comma and dot (grouping) characters
		int accu = 0;
		for (int i = 0, len = text.length(); i < len; ++i) {
			final char ch = text.charAt(i);
			// Grouping characters are skipped, so "1,000" and "1_000" both give 1000. Any other
			// non-digit, including a sign, returns the default.
			if ((ch == '.') || (ch == ',') || (ch == '_')) {
				continue;
			}

			final boolean isDigit = (ch >= '0') && (ch <= '9');
			if (!isDigit) {
				return defaultValue;
			}

			accu = accu * 10 + (ch - '0');
		}

		return accu;
	}

	@Deprecated
	public static final Number parseNumber(final String numericLiteral, final Number defaultValue,
			final boolean doIncludeWildcard)
	{
		if (numericLiteral == null) {
			return defaultValue;
		}

		final StringBuilder accu = new StringBuilder(numericLiteral.length());
		boolean isVerilogSignedNumber = false; // set once a based literal (') is found

		final int iterations = numericLiteral.length();
		int radix = 10;
		try {
			for (int i = 0; i < iterations; ++i) {
				final char ch = numericLiteral.charAt(i);

				if (ch == '.') {
					// Ignore any "decimal" number as we do not handle floats
					return Float.MAX_VALUE;
				}

				if (ch == '_') {
					continue; // Ignore underscores anywhere
				}

				if (ch == '\'') {
					isVerilogSignedNumber = true;

					// The apostrophe starts a based literal, so any size digits before it are
					// dropped. For example, "8'hFF" parses as hex FF = 255.
					accu.setLength(0); // Reset

					if ((i + 1) >= iterations) {
						return defaultValue;
					}

					char verilogRadixSignificance = numericLiteral.charAt(i + 1);
					if (Character.isAlphabetic(verilogRadixSignificance)) {
						// consume that letter
						i++;

						// a second radix marker follows: eat that one too
						if (verilogRadixSignificance == 's' || verilogRadixSignificance == 'S') {
							if ((i + 1) >= iterations) {
								return defaultValue;
							}
							verilogRadixSignificance = numericLiteral.charAt(i + 1);
							// consume that letter
							i++;
						}

						radix = radixOfSuffix(verilogRadixSignificance);

						// Found non-radix letter
						if (radix <= 0) {
							return defaultValue;
						}
					}

					// skip spaces; running past the end fails and yields the default value
					char nextCh = numericLiteral.charAt(i + 1);
					while (Character.isWhitespace(nextCh)) {
						i++;
						// Check range again
						if (i + 1 >= iterations) {
							return defaultValue;
						}
						nextCh = numericLiteral.charAt(i + 1);
					}

					// Skip rest of the iteration: Do not allow other leading characters
					continue;
				}

				if (Character.isDigit(ch)) {
					accu.append(ch);
				} else if ((ch == 'X') || (ch == 'x') || (ch == 'z') || (ch == 'Z') || (ch == '?')) {
					// Accept wildcard
					if (!doIncludeWildcard) {
						return defaultValue;
					}

					if (radix == 10) {
						// Will not match
						return defaultValue;
					}

					// Swap wildcard digit with maximum digit: Ex: 0b1X => 0b11
					accu.append(maxDigitOfRadix(radix));
				} else if (!isVerilogSignedNumber || (radix != 16)) {
					if (Character.toLowerCase(ch) == 'e') {
						// Scientific order of magnitude marker not supported
						return Float.MAX_VALUE;
					}

					return defaultValue;
				} else {
					// Letters are kept for based hexadecimal literals
					accu.append(ch);
				}
			}

			if (accu.length() == 0) {
				return defaultValue;
			}

			switch (radix) {
				case 2:
				case 8:
				case 10:
				case 16:
					return new BigInteger(accu.toString(), radix);

				// Error: unhandled radix case
				default:
					return defaultValue;
			}
		} catch (final Exception err) {
			// Ex: NumberFormatException
			return defaultValue;
		}
	}

	public static final Number parseNumberLiteral(final String numericLiteral, final Number defaultValue)
	{
		if (numericLiteral == null) {
			return defaultValue;
		} else if (numericLiteral.endsWith("\"")) {
			return parseQuotedLiteral(numericLiteral, defaultValue);
		} else {
			return parseRadixLiteral(numericLiteral, defaultValue);
		}
	}

	private static final Number parseRadixLiteral(final String numericLiteral, final Number defaultValue)
	{
		// Use sharp '#' markers: radix#digits#exponent
		final StringBuilder accu = new StringBuilder();
		final StringBuilder exponentString = new StringBuilder();

		int sharpCount = 0;

		int radix = 10;
		try {
			final int iterations = numericLiteral.length();
			for (int i = 0; i < iterations; ++i) {
				final char ch = numericLiteral.charAt(i);

				if (ch == '.') {
					// Ignore any "decimal" number as we do not handle floats
					return Float.MAX_VALUE;
				}

				if (ch == '_') {
					continue; // Ignore underscores anywhere
				}

				if (ch == '#') {
					sharpCount++;

					if (sharpCount == 1) {
						final String radixString = accu.toString();
						accu.setLength(0);

						// The digits before the first '#' are the radix and must lie in 2..16. For
						// example, "16#FF#" gives 255.
						radix = Integer.parseInt(radixString);

						final boolean isInRadixRange = (2 <= radix) && (radix <= 16);
						if (!isInRadixRange) {
							return defaultValue;
						}
					}

					if ((sharpCount == 2) && ((i + 1) < iterations)) {
						// Let the elements that follow parse themselves: [0-9][0-9_]*
						final char nextCh = numericLiteral.charAt(i + 1);
						final boolean isExponentMarker = (nextCh == 'e') || (nextCh == 'E');
						if (!isExponentMarker) {
							return defaultValue;
						}
						// Only an 'e' or 'E' may follow the second '#'. Its digits are read as a
						// power of the radix.
						i++; // [!] Consume the marker

						if ((i + 1) >= iterations) {
							return defaultValue;
						}

						final char nextNextCh = numericLiteral.charAt(i + 1);
						final boolean isNegativeExponent = (nextNextCh == '-');
						if (isNegativeExponent) {
							// Ignore any negative order of magnitude marker (floats)
							return Float.MAX_VALUE;
						}

						// Handle positive sign
						final boolean isPositiveExponent = (nextNextCh == '+');
						if (isPositiveExponent) {
							i++; // [!] Consume the positive sign
						}
					}
				} else if (Character.isDigit(ch)) {
					if (sharpCount == 2) {
						// Accumulate the exponent after the second sharp
						exponentString.append(ch);
					} else {
						// Accumulate the radix or the value in accu
						accu.append(ch);
					}
				} else {
					// Letters are not allowed in the exponent
					if (sharpCount == 2) {
						return defaultValue;
					}

					if (!isDigitLetterOfRadix(ch, radix)) {
						return defaultValue;
					}

					accu.append(ch);
				}
			}

			BigInteger exp = null;
			if (exponentString.length() > 0) {
				int exponentValue = Integer.parseInt(exponentString.toString());
				if (exponentValue > 0) {
					// The value is multiplied by radix^exponent. For example, "2#1#e3" gives 1 *
					// 2^3 = 8. An exponent of 0 leaves the value unchanged.
					exp = BigDecimal.valueOf(Math.pow(radix, exponentValue)).toBigInteger();
				}
			}

			if (accu.length() == 0) {
				return defaultValue;
			}

			final BigInteger result = new BigInteger(accu.toString(), radix);
			return (exp != null) ? result.multiply(exp) : result;
		} catch (final Exception err) {
			// Ex: NumberFormatException
			return defaultValue;
		}
	}

	private static final Number parseQuotedLiteral(final String bitRepresentation, final Number defaultValue)
	{
		if ((bitRepresentation == null) || !bitRepresentation.endsWith("\"")) {
			return defaultValue;
		}

		final int len = bitRepresentation.length();
		final StringBuilder accu = new StringBuilder(len);
		int toggledQuotes = 0;

		int radix = 10;
		try {
			for (int i = 0; i < len; ++i) {
				final char ch = bitRepresentation.charAt(i);

				// underscores are separators
				if (ch == '_') {
					continue;
				}

				boolean isQuote = (ch == '"');
				if (isQuote) {
					toggledQuotes++;
					// stop at the closing quote
					if (toggledQuotes == 2) {
						break;
					}
					continue;
				} else if (Character.isDigit(ch)) {
					// Include digits only between quotes
					if (toggledQuotes < 1) {
						// Digits before the opening quote, such as a width, are skipped and do not
						// affect the value.
						continue;
					}

					accu.append(ch);
					continue;
				}

				if (toggledQuotes == 0) {
					// parse the radix letters before the opening quote
					if (Character.isAlphabetic(ch)) {
						char radixSignificance = ch;
						// a second radix marker follows: eat that one too
						final boolean doConsumeSecond = (radixSignificance == 'U')
								|| (radixSignificance == 'u')
								|| (radixSignificance == 's')
								|| (radixSignificance == 'S');
						if (doConsumeSecond) {
							if ((i + 1) > len) {
								return defaultValue;
							}

							char second = bitRepresentation.charAt(i + 1);
							if (Character.isAlphabetic(second)) {
								radixSignificance = second;
								// consume that letter
								i++;
							}
						}

						radix = radixOfPrefixSuffix(radixSignificance);
						// Found non-radix letter
						if (radix < 0) {
							return defaultValue;
						}
					} else {
						// Only letters may precede the opening quote
						return defaultValue;
					}
				} else {
					// Check letter digits only between quotes

					if (!isDigitLetterOfRadix(ch, radix)) {
						return defaultValue;
					}

					accu.append(ch);
				}
			}

			if (accu.length() == 0) {
				return defaultValue;
			}

			final BigInteger result = new BigInteger(accu.toString(), radix);
			return result;
		} catch (final Exception err) {
			// Ex: NumberFormatException
			return defaultValue;
		}
	}

	/**
	 * will not log error return -1 if radix not found
	 *
	 * @return related radix
	 */
	public static final int radixOfSuffix(final char radixSignificance)
	{
		switch (radixSignificance) {
			case 'b':
			case 'B':
				return 2;
			case 'o':
			case 'O':
				return 8;
			case 'd':
			case 'D':
				return 10;
			case 'h':
			case 'H':
				return 16;
			default:
				// Signal INVALID_RADIX
				// Only b-B; o-O; d-D; h-H are allowed
				return -1;
		}
	}

	public static final int radixOfPrefixSuffix(final char ch)
	{
		switch (ch) {
			case 'b':
			case 'B':
				return 2;
			case 'o':
			case 'O':
				return 8;
			case 'd':
			case 'D':
				return 10;
			case 'x':
			case 'X':
				return 16;
			default:
				// Signal INVALID_RADIX
				// Only b-B; o-O; d-D; x-X are allowed
				return -1;
		}
	}

	public static final boolean isDigitLetterOfRadix(Character ch, int radix)
	{
		boolean isDigitLetterOfRadix = false;
		switch (radix) {
			// fall-through
			case 16:
				isDigitLetterOfRadix |= (ch == 'f') || (ch == 'F');
			case 15:
				isDigitLetterOfRadix |= (ch == 'e') || (ch == 'E');
			case 14:
				isDigitLetterOfRadix |= (ch == 'd') || (ch == 'D');
			case 13:
				isDigitLetterOfRadix |= (ch == 'c') || (ch == 'C');
			case 12:
				isDigitLetterOfRadix |= (ch == 'b') || (ch == 'B');
			case 11:
				isDigitLetterOfRadix |= (ch == 'a') || (ch == 'A');
			case 10:
			case 9:
			case 8:
			case 7:
			case 6:
			case 5:
			case 4:
			case 3:
			case 2:
				break;
			default:
				break;
		}
		return isDigitLetterOfRadix;
	}

	/// The highest digit of a binary, octal or hexadecimal radix
	public static final String maxDigitOfRadix(int radix)
	{
		final String result;
		switch (radix) {
			case 16:
				result = "F";
				break;
			case 8:
				result = "7";
				break;
			case 2:
				result = "1";
				break;
			default:
				// Radices without a wildcard digit get an empty string. The only caller rejects
				// radix 10 before asking.
				result = "";
				break;
		}
		return result;
	}

	/**
	 * @return true when the text is neither null nor empty
	 */
	public static boolean isNotEmpty(String text)
	{
		return text != null && !text.isEmpty();
	}

	public static boolean isJavaIdentifier(String inText)
	{
		String text = inText;
		if ((text == null) || text.isEmpty()) {
			return false;
		}
		// every character must be a Java identifier part
		for (int i = 0; i < text.length(); i++) {
			if (!Character.isJavaIdentifierPart(text.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Escape: '\' --> '\\' and '.' --> '\.' This is used to escape the name of one component of the hierarchical
	 * name.
	 */
	public static final String escapeBackslashAndDot(final String string)
	{
		if ((string == null) || string.isEmpty()) {
			return "";
		}

		return string.replace("\\", "\\\\").replace(".", "\\.");
	}

	/**
	 * Escape characters for text appearing as XML data, between tags.
	 *
	 * @param input the text to escape, may be null
	 * @param doEscapeInvisible also escape tab, LF and CR
	 *
	 * @return the escaped input, or an empty string if input is null
	 */
	public static final String escapeXml(String input, final boolean doEscapeInvisible)
	{
		if (input == null) {
			return "";
		}

		// '&' is escaped first. Doing it later would turn the '&' of "&lt;" and the other entities
		// into "&amp;".
		String newInput = StringUtils.replace(input, "&", "&amp;");
		newInput = StringUtils.replace(newInput, "\"", "&quot;");
		newInput = StringUtils.replace(newInput, "<", "&lt;");
		newInput = StringUtils.replace(newInput, ">", "&gt;");

		if (!doEscapeInvisible) {
			return newInput;
		}

		// Escape invisible ASCII characters

		// Tab, LF, and CR are defined with numeric escapes
		newInput = StringUtils.replace(newInput, "\t", "&#9;");
		newInput = StringUtils.replace(newInput, "\n", "&#10;");
		newInput = StringUtils.replace(newInput, "\r", "&#13;");

		return newInput;
	}

	/**
	 * change escape characters to normal characters
	 *
	 * @param input the text to unescape, may be null
	 * @param doEscapeInvisible also unescape tab, LF and CR
	 *
	 * @return the unescaped input, or null if input is null
	 */
	public static final String unescapeXml(String input, final boolean doEscapeInvisible)
	{
		if (input == null) {
			return null;
		}

		String newInput = input;
		if (doEscapeInvisible) {
			newInput = StringUtils.replace(input, "&#13;", "\r"); // CR
			newInput = StringUtils.replace(newInput, "&#10;", "\n"); // LF
			newInput = StringUtils.replace(newInput, "&#9;", "\t"); // Tab
		}

		newInput = StringUtils.replace(newInput, "&gt;", ">");
		newInput = StringUtils.replace(newInput, "&lt;", "<");
		newInput = StringUtils.replace(newInput, "&quot;", "\"");
		// "&amp;" is decoded last. Decoding it first would turn "&amp;lt;" into "<" instead of
		// "&lt;".
		newInput = StringUtils.replace(newInput, "&amp;", "&");

		return newInput;
	}

	/**
	 * Normalizes a path and converts it to unix style slashes.
	 *
	 * @param unknownOSPath Input path
	 */
	public static final String toUnixPath(final String unknownOSPath)
	{
		if ((unknownOSPath == null) || unknownOSPath.isEmpty()) {
			return unknownOSPath;
		}

		final String normalizedPath = Utils.normalizePath(unknownOSPath);

		// Backslashes left after normalizing become forward slashes. The method returns the
		// normalized string unchanged when there are none.
		if (normalizedPath.indexOf('\\') != -1) {
			return normalizedPath.replace('\\', '/');
		}

		return normalizedPath;
	}

	/**
	 * Converts the slashes of a path to native style slashes.
	 *
	 * @param unknownOSPath Input path
	 */
	public static final String toNativePath(final String unknownOSPath)
	{
		if ((unknownOSPath == null) || unknownOSPath.isEmpty()) {
			return unknownOSPath;
		}

		// Both separator styles become the platform separator, so mixed input is accepted.
		final String normalizedPath = unknownOSPath
				.replace('\\', File.separatorChar)
				.replace('/', File.separatorChar);

		return normalizedPath;
	}

	public static final String unquoteSingle(final String quotedString)
	{
		if ((quotedString == null) || quotedString.length() < 2) {
			// Input shorter than two characters gives null, while unquoted input of any other
			// length is returned unchanged.
			return null;
		}

		if (quotedString.charAt(0) != '\'' || quotedString.charAt(quotedString.length() - 1) != '\'') {
			return quotedString;
		}

		return quotedString.substring(1, quotedString.length() - 1);
	}

	/**
	 * @return the text without any tick (single quote) characters
	 */
	public static final String removeTicks(final String text)
	{
		if (text == null) {
			return null;
		}
		return replaceAll(singleQuotePattern, text, empty);
	}

	/**
	 * Shortened literals are shown on one line: escaped line breaks become spaces and the suffix
	 * marks that the text was cut.
	 *
	 * @return the literal on one line, trimmed, followed by the suffix; null stays null
	 */
	public static final String abbreviate(final String literal, final String suffix)
	{
		if (literal == null) {
			return null;
		}
		return literal.replaceAll("(\\\\n|\\\\r)", " ").trim() + suffix;
	}

	/**
	 * @return the identifier without whitespace, as it is used as a key; null stays null
	 */
	public static final String normalizeId(final String id)
	{
		if (id == null) {
			return null;
		}
		return replaceAll(whitespacePattern, id, empty);
	}

	/**
	 * @return the path regex in the operating system's form, as Utils.normalizePath gives paths: on
	 *         Windows each '/' becomes an escaped '\\'; null stays null
	 */
	public static final String normalizeRegex(final String regex)
	{
		if (regex == null || File.separatorChar == '/') {
			return regex;
		}
		return regex.replace("/", "\\\\");
	}

	public static final int phoneticDistance(final String text1, final String text2)
	{
		final int distance = phoneticDistanceAlgorithm.computeDistance(text2, text1);
		// Distances over the limit are reported as Integer.MAX_VALUE, so callers can compare
		// results without knowing the limit.
		if (distance > maxPhoneticDistance(text1)) {
			return Integer.MAX_VALUE;
		} else {
			return distance;
		}
	}

	public static final int maxPhoneticDistance(final String text)
	{
		// The allowed distance grows with the text length: a 1-character text gets 100, and "abcd"
		// gets 4 * 100 / 2 = 200.
		return (text.length() == 1) ? 100 : ((text.length() * 100) / 2);
	}

	public static final String stripLeadingSpaces(String text, int deleteSpaceNum)
	{
		if (deleteSpaceNum == 0) {
			return text;
		}

		if (text.isEmpty()) {
			return text;
		}

		final char[] characters = text.toCharArray();

		int crtIndex = 0;
		while (crtIndex < characters.length) {
			final char ch = characters[crtIndex];

			// At most deleteSpaceNum leading whitespace characters are removed. Removal stops at
			// the first non-whitespace character.
			if (Character.isWhitespace(ch) && (crtIndex < deleteSpaceNum)) {
				// Found matching whitespace
				crtIndex++;
			} else if (Character.isWhitespace(ch) && (crtIndex >= deleteSpaceNum)) {
				// Stop at extra whitespace
				break;
			} else {
				// Useful character occured
				break;
			}
		}

		return text.substring(crtIndex, text.length());
	}

	public static final String buildList(List<String> items, String finalListChar, String bulletPoint, String eol,
			boolean useGraphicsNewLine, boolean addLastNewLine)
	{
		String ret = empty;
		for (int i = 0; i < items.size(); i++) {
			String[] newLines = items.get(i).split(eol);
			for (int j = 0; j < newLines.length; j++) {

				if (i == 0 && j == 0) {
					if (addLastNewLine) {
						// The bullet is placed before the first line only when addLastNewLine is
						// set. Later lines always get it.
						ret = DVTStringUtil.concat(bulletPoint, ret);
					}
					if (useGraphicsNewLine) {
						ret = DVTStringUtil.concat(eol, ret);
					}
					ret = DVTStringUtil.concat(ret, newLines[j], eol);
				} else {
					ret = DVTStringUtil.concat(ret, bulletPoint, newLines[j], eol);
				}
			}
			ret = DVTStringUtil.concat(ret, eol);
		}
		ret = DVTStringUtil.concat(ret, finalListChar);
		return ret;
	}

	public static final String padRight(String s, int n)
	{
		int sLength = s.length();
		if (sLength > n) {
			return s;
		}
		final StringBuilder stringBuilder = new StringBuilder(s);
		for (int i = 0; i < (n - sLength); i++) {
			stringBuilder.append(' ');
		}
		return stringBuilder.toString();
	}

	private static final Pattern bareOpenAnglePattern = Pattern.compile("<(?!b>|/b>|i>|/i>|br>|/br>)");
	private static final Pattern bareCloseAnglePattern = Pattern.compile("(?<!<b|</b|<i|</i|<br|</br)>");

	public static final String textToHtml(final String text)
	{
		if (text == null) {
			return "";
		}

		String result = text;

		// Respect CRLF, LF, CR
		result = result.replace("\r\n", "<br>").replace("\n", "<br>").replace("\r", "<br>");

		// The lookahead leaves the angle brackets of b, i and br tags, including the ones just
		// inserted, and escapes only the rest.
		result = replaceAll2(
				bareOpenAnglePattern,
				result,
				"&lt;");

		result = replaceAll2(
				bareCloseAnglePattern,
				result,
				"&gt;");

		return result;
	}

	/**
	 * Replaces only the whole word, not a substring of that word
	 *
	 * e.g. replaceWholeWord("spaand spa", "spa", "phoo", true) = "spaand phoo"
	 *
	 * @param text The main string where we try to find and replace
	 * @param wordToMatch The whole string that we search for matches
	 * @param replaceString The string to replace with
	 * @param wholeWord When false, every occurrence is replaced, also inside longer words
	 * @return The text string with the matching word replaced with the replaceString
	 */
	public static final String replaceWholeWord(final String text, final String wordToMatch, final String replaceString,
			boolean wholeWord)
	{
		StringBuilder out = new StringBuilder();
		int copyStart = 0; // how far we copied
		int ptr = 0; // where to start the search
		int length = text.length();
		int searchLen = wordToMatch.length();
		int lastIndex = 0; // index of last match

		while ((lastIndex = text.indexOf(wordToMatch, ptr)) >= 0) {
			ptr = lastIndex;
			int end = ptr + searchLen;
			{
				// A whole word match is replaced only if the characters on both sides are not Java
				// identifier characters, so "spa" inside "spaand" is kept.
				if (!wholeWord || ((ptr == 0) // no char before
						|| !Character.isJavaIdentifierPart(text.charAt(ptr - 1))) // or the char before is not
																					// part of an word
						&& // and
						((ptr + searchLen == length) // no char after
								|| !Character.isJavaIdentifierPart(text.charAt(ptr + searchLen)))) { // or the char
																										// after is not
																										// part of an
																										// word
					out.append(text.substring(copyStart, ptr)).append(replaceString);
					copyStart = end;
				}
			}
			ptr = end;
		}

		// copyStart stays 0 when nothing was replaced, so the original instance is returned.
		if (copyStart == 0) { // no match found by search then
			return text;
		}

		out.append(text.substring(copyStart));
		return out.toString();
	}

	public static final String collapseWhitespace(String text)
	{
		final StringBuilder result = new StringBuilder();

		boolean addSpace = false;
		for (int i = 0; i < text.length(); i++) {
			final char ch = text.charAt(i);

			if (!Character.isWhitespace(ch)) {
				addSpace = false;

				result.append(ch);
			} else if ((result.length() > 0) && (!addSpace)) {
				addSpace = true;

				result.append(' ');
			}
		}

		// A trailing run of whitespace leaves one space, which is removed here.
		if (addSpace) {
			result.deleteCharAt(result.length() - 1);
		}

		return result.toString();
	}

	public static final String firstWord(final String value)
	{
		final StringBuilder builder = new StringBuilder();

		// Leading whitespace is skipped. The word ends at the first whitespace after it.
		for (int i = 0; i < value.length(); ++i) {
			final char ch = value.charAt(i);

			if (Character.isWhitespace(ch)) {
				if (builder.length() != 0) {
					break;
				}
			} else {
				builder.append(ch);
			}
		}

		return builder.toString();
	}

	/**
	 * Trims whitespace from both sides, turns every other whitespace character into a space and appends a suffix
	 *
	 * @param string the text
	 * @param appended the suffix to append, may be null
	 * @return the trimmed text with the suffix
	 */
	public static final String trimAndAppend(String string, String appended)
	{
		if (string == null || string.isEmpty()) {
			return string;
		}
		StringBuilder modifiedString = new StringBuilder();
		int crtIndex = 0;
		int trimWhitespaceIndex = 0;
		while (crtIndex < string.length()) {
			final char ch = string.charAt(crtIndex);
			if (modifiedString.length() == 0 && Character.isWhitespace(ch)) { // trim whitespace from beginning
			} else if (Character.isWhitespace(ch)) { // character is whitespace so we add a space instead
				// This records where trailing whitespace would start, so the delete below can cut
				// the result back to the last non-whitespace character.
				trimWhitespaceIndex = modifiedString.length();
				modifiedString = modifiedString.append(' ');
			} else { // character is not white space
				modifiedString = modifiedString.append(ch);
				trimWhitespaceIndex = modifiedString.length();
			}
			crtIndex++;
		}

		// trim whitespace from end
		if (trimWhitespaceIndex > 0 && trimWhitespaceIndex < modifiedString.length()) {
			modifiedString = modifiedString.delete(trimWhitespaceIndex, modifiedString.length());
		}

		if (appended != null) {
			modifiedString.append(appended);
		}
		return modifiedString.toString();
	}

	public static String replaceWords(String code, String[] toChange, String replacement, boolean[] changeSuccess)
	{
		StringBuilder newCode = new StringBuilder();
		int codeLen = code.length();
		int toChangeLen = toChange.length;
		char ch;
		int lastIdx;
		for (int i = 0; i < codeLen; i++) {
			ch = code.charAt(i);
			lastIdx = newCode.length();

			if (Character.isWhitespace(ch)) {
				// this consolidates multiple spaces into one space.
				if (lastIdx == 0 || newCode.charAt(lastIdx - 1) != ' ') {
					newCode.append(' ');
				}
			} else {
				newCode.append(ch);
				int newLen = newCode.length();
				for (int j = 0; j < toChangeLen; j++) {
					String checkStr = toChange[j];
					int checkLen = checkStr.length();
					if (newLen >= checkLen) {
						// After each appended character, the text ending at that point is compared
						// with each entry. The first entry that matches is replaced, so earlier
						// entries take priority.
						if (regionEquals(checkStr, newCode, newLen - checkLen, newLen)) {
							newCode.delete(newLen - checkLen, newLen);
							newCode.append(replacement);
							changeSuccess[0] |= true;
							break;
						}
					}
				}
			}
		}

		return newCode.toString();
	}

	private static boolean regionEquals(String str, StringBuilder sb, int start, int end)
	{
		if (str.length() != (end - start)) {
			return false;
		}
		for (int i = start; i < end; i++) {
			if (sb.charAt(i) != str.charAt(i - start)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Capitalizes the first letter of the {@code str}
	 *
	 * @param str the text, may be null
	 * @return the capitalized text, or null if {@code str} is null
	 */
	public static String capitalize(String str)
	{
		if (str == null) {
			return null;
		}
		if (str.isEmpty()) {
			return str;
		}
		return str.substring(0, 1).toUpperCase() + str.substring(1);
	}

	/**
	 * @return the text without leading and trailing white space, or null when it is null or blank
	 */
	public static String trimToNull(String str)
	{
		String trimmed = str == null ? null : str.trim();
		return trimmed == null || trimmed.isEmpty() ? null : trimmed;
	}

	/**
	 * Finds the first occurrence of {@code subStr} in {@code str} using {@code startIdx} to start the search<br/>
	 * This method is equivalent to {@link String#indexOf(String)} with an index added<br/>
	 * <strong>E.g.</strong> if {@code str="abacaba"} and {@code subStr="aba" } then the method would return {@code
	 * 0}, but if the start index was set to 1, then it would return {@code 4}
	 *
	 * @param subStr the substring which will be searched for
	 * @param str the string where the search will be done
	 * @param startIdx the first index where to start the search
	 * @return the index of the first occurrence, or -1 if none
	 */
	public static int indexOfNth(String subStr, String str, int startIdx)
	{
		List<Integer> result = kmpSearch(subStr, str, startIdx, true);
		if (result != null && !result.isEmpty()) {
			return result.get(0);
		}
		return -1;
	}

	/**
	 * Knuth-Morris-Pratt Algorithm for Pattern Matching
	 *
	 * @param subStr the string that will be searched for
	 * @param str the string where the search will be done
	 * @param startIdx where to start the search
	 * @param stopAfterFirstMatch will force the method to return the list of indexes of {@code subStr} in {@code
	 *        str} and {@code stopAfterFirstMatch} is <strong>false</strong> or once the first match is found if {@code
	 *        stopAfterFirstMatch} is <strong>true</strong>
	 * @return the indexes of the occurrences of <strong>subStr</strong> in <strong>str</strong>, or null for a null,
	 *         empty or too long <strong>subStr</strong>
	 */
	private static List<Integer> kmpSearch(String subStr, String str, int startIdx, boolean stopAfterFirstMatch)
	{
		if ((str == null) || (subStr == null)) {
			return null;
		}

		int m = subStr.length();
		int n = str.length();

		// An empty substring, or one longer than the text, yields null and not an empty list.
		// indexOfNth turns both into -1.
		if ((m > n) || (m == 0)) {
			return null;
		}

		int[] p = kmpFailure(subStr);
		if (p == null) // the subStr is empty
			return null;

		int i = startIdx;
		int j = 0;

		List<Integer> result = new ArrayList<>();
		while (i < n) {
			if (subStr.charAt(j) == str.charAt(i)) {
				j++;
				i++;
			} else if (j == 0) {
				i++;
			} else {
				j = p[j - 1];
				continue;
			}
			if (j == m) {
				result.add(i - m);
				if (stopAfterFirstMatch) {
					break;
				}
				// After a match the search falls back along the failure table instead of
				// restarting, so overlapping matches are found: "aa" in "aaa" gives 0 and 1.
				j = p[j - 1];
			}
		}
		return result;
	}

	/**
	 * Computes failure function of a subStr/word using KMP algorithm.
	 */
	private static int[] kmpFailure(String subStr)
	{
		if (subStr == null) {
			return null;
		}
		int n = subStr.length();
		if (n == 0) {
			return null;
		}

		// p[k] is the length of the longest proper prefix of subStr[0..k] that is also its suffix.
		// For example, "abab" gives [0, 0, 1, 2].
		int p[] = new int[n];
		int i = 0;
		int j = 1;
		p[0] = 0;
		while (j < n) {
			if (subStr.charAt(j) == subStr.charAt(i)) {
				p[j] = ++i;
				j++;
				continue;
			}
			if (i == 0) {
				p[j] = 0;
				j++;
				continue;
			}

			// On a mismatch the prefix length shrinks without advancing j, so the same character
			// is compared again against a shorter prefix.
			i = p[i - 1];
		}

		return p;
	}

	/**
	 * Changes the given line separator to unix newlines ("\n").
	 */
	public static String normalizeLineSeparators(String text, String lineSeparator)
	{
		if (text == null || lineSeparator == null || lineSeparator.equals("\n"))
			return text;
		return text.replace(lineSeparator, "\n");
	}

	/**
	 * Finds the minimum leading white space from all the lines in the parameter text and removes the white space of that
	 * size from the beginning of every line.
	 *
	 * @param text the text to be normalized
	 * @param splitString the string that splits each line
	 * @return the same text that has been formatted/normalized
	 */
	public static String dedentLines(String text, String splitString)
	{
		if (text == null) {
			return null;
		}
		int minLeadingSpaces = Integer.MAX_VALUE;
		// splitString is used as a regex here, but StringUtils.join inserts it literally.
		String[] lines = text.split(splitString);
		for (String line : lines) {
			// Blank lines do not affect the common indent. If every line is blank, the minimum
			// stays Integer.MAX_VALUE and dropLeadingSpaces caps it at each line's own count.
			if (line.trim().isEmpty()) {
				continue;
			}
			final int leadingSpaces = leadingWhitespaceCount(line);
			minLeadingSpaces = Math.min(minLeadingSpaces, leadingSpaces);
		}
		List<String> linesList = new ArrayList<>();
		for (String line : lines) {
			linesList.add(dropLeadingSpaces(line, minLeadingSpaces));
		}
		return StringUtils.join(linesList, splitString);
	}

	/**
	 * Return leading whitespace count
	 *
	 * @param value input string
	 * @return number of leading whitespaces, or 0 if the string has only whitespace
	 */
	public static int leadingWhitespaceCount(final String value)
	{
		if (value == null) {
			return 0;
		}
		int leadingWhitespaces = 0;
		for (int i = 0; i < value.length(); i++) {
			if (!Character.isWhitespace(value.charAt(i))) {
				return leadingWhitespaces;
			}
			leadingWhitespaces++;
		}
		// An all-whitespace string counts as 0, so blank lines keep their content when dedented.
		return 0;
	}

	/**
	 * Removes the leading whitespaces from the input string, but at most {@code minCommon} of them.
	 *
	 * @param line the input string
	 * @param minCommon the min common leading whitespace from more lines
	 * @return the line without the common leading whitespace
	 */
	public static String dropLeadingSpaces(String line, int minCommon)
	{
		if (line == null) {
			return null;
		}
		// At most the line's own leading whitespace is removed, so a short line never loses
		// content.
		return line.substring(Math.min(minCommon, leadingWhitespaceCount(line)));
	}

	/**
	 * Return leading tab count
	 *
	 * @param value input string
	 * @return number of leading tabs
	 */
	public static int leadingTabCount(final String value)
	{
		if (value == null) {
			return 0;
		}
		int leadingTabs = 0;
		for (int i = 0; i < value.length(); i++) {
			if (value.charAt(i) == '\t') {
				leadingTabs++;
			}
			if (!Character.isWhitespace(value.charAt(i))) {
				return leadingTabs;
			}
		}
		// Only tabs among the leading whitespace are counted. An all-whitespace string returns 0.
		return 0;
	}

	/**
	 * Return trailing whitespaces count
	 *
	 * @param value input string
	 * @return number of trailing whitespaces
	 */
	public static int trailingWhitespaceCount(final String value)
	{
		if (value == null) {
			return 0;
		}
		for (int i = value.length() - 1; i >= 0; --i) {
			if (!Character.isWhitespace(value.charAt(i))) {
				return value.length() - i - 1;
			}
		}
		return 0;
	}

	/**
	 * Converts a radix to its SystemVerilog radix letter: b = binary, o = octal, d = decimal, h = hexadecimal
	 *
	 * @param radix the radix; for cases other than 2,8,10,16 "h" is returned
	 * @return matching letter b,o,d,h
	 */
	public static String radixSuffix(int radix)
	{
		if (2 == radix) {
			return "b";
		}
		if (8 == radix) {
			return "o";
		}
		if (10 == radix) {
			return "d";
		}
		if (16 == radix) {
			return "h";
		}
		// Any radix other than 2, 8 or 10 is reported as hex.
		return "h";
	}

	/**
	 * Singular / plural converter for English-language words.
	 *
	 * @param in word
	 * @param status 1 / 0 for to-singular / to-plural conversion
	 * @return the converted word
	 */
	public static final String inflect(final String in, final int status)
	{
		// Any status other than 1 pluralizes.
		return (status == 1) ? Inflector.singularize(in) : Inflector.pluralize(in);
	}

	public static final String replaceAll2(final Pattern pattern, final CharSequence str, final String replacement)
	{
		return pattern.matcher(str).replaceAll(replacement);
	}

	public static final String replaceAll(final Pattern pattern, final CharSequence str, final String replacement)
	{
		return replaceAll2(pattern, str, replacement);
	}

	public static final String replaceAllWith(final Pattern pattern, final CharSequence input,
			final Function<Matcher, String> replacer)
	{
		// Replace all occurrences of pattern in input
		Matcher m = pattern.matcher(input);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String replacement = replacer.apply(m);
			// appendReplacement reads '$' and '\' in the replacer's result as references, so the
			// replacer must quote literal text itself.
			m.appendReplacement(sb, replacement);
		}
		m.appendTail(sb);

		return sb.toString();
	}

	public static final String replaceFirst2(final Pattern pattern, final CharSequence str, final String replacement)
	{
		return pattern.matcher(str).replaceFirst(replacement);
	}

	public static final String[] splitWithPattern(final Pattern pattern, final String str)
	{
		return split2(pattern, str);
	}

	public static final String[] split(final Pattern pattern, final String str)
	{
		return split2(pattern, str);
	}

	public static final <T> String join(T[] arr, String separator)
	{
		return joinArray(arr, separator);
	}

	public static final String[] split2(final Pattern pattern, final String str)
	{
		return pattern.split(str, 0);
	}

	public static final String[] splitLimit(final Pattern pattern, final String str, final int maxLength)
	{
		return pattern.split(str, maxLength);
	}

	public static final boolean matches2(final Pattern pattern, final CharSequence input)
	{
		return pattern.matcher(input).matches();
	}

	public static final String mapLines(
			String input,
			final String lineSeparator,
			final BiFunction<String, Integer, String> lineMapper)
	{
		// Need a lineNum variable to used it inside the Stream.map
		final AtomicInteger lineCount = new AtomicInteger(-1);

		// String.lines() does NOT include the last line if empty
		if (trailingLineBreakPattern.matcher(input).find()) {
			// A trailing line break gets one extra separator, so the empty last line survives
			// String.lines(). For example, "a\n" yields the lines "a" and "".
			input = input + lineSeparator;
		}

		return input.lines()
				.map(line -> lineMapper.apply(line, lineCount.incrementAndGet()))
				.collect(Collectors.joining(lineSeparator));
	}

	public static final String unquoteDouble(final String quotedString)
	{
		if (quotedString == null) {
			return null;
		}

		final int len = quotedString.length();
		if ((len >= 2) && (quotedString.charAt(0) == '"') && (quotedString.charAt(len - 1) == '"')) {
			return quotedString.substring(1, len - 1);
		} else {
			return quotedString;
		}
	}

	/**
	 * Describes an object, cutting long descriptions
	 *
	 * @param object the object to describe
	 * @param begin the number of characters kept when the description is cut
	 * @param end descriptions shorter than this are kept whole
	 * @return the description, or "null" for a null object
	 */
	public static final String truncate(Object object, final int begin, final int end)
	{
		if (object == null) {
			return "null";
		}

		String description = object.toString();

		// Descriptions of at least end characters are cut to their first begin characters plus
		// "...". begin must not exceed the description length.
		if (description.length() < end) {
			return description;
		}

		return new StringBuilder().append(description.substring(0, begin)).append("...").toString();
	}

	/**
	 * Undoes Java style escapes of quotes, line breaks, tabs, form feeds and backslashes, and drops NUL characters.
	 *
	 * The obtained string is intended for human consumption like Quick Documents, Editor Tooltip
	 */
	public static final String unescapeJava(final String yieldText)
	{
		final String ut5 = yieldText
				.replace("\\\"", "\"")
				.replace("\\n", "\n")
				.replace("\\r", "\r")
				.replace("\\t", "\t")
				.replace("\\f", "\f")
				.replace("\\\\", "\\")
				.replace("\0", ""); // U+0000

		return ut5;
	}

	public static int indexOfWhitespace(String str, final int startIdx)
	{
		for (int i = startIdx; i < str.length(); i++) {
			if (Character.isWhitespace(str.charAt(i))) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Return the count of leading whitespace and matchedChar characters
	 *
	 * @param value input string
	 * @param matchedChar character counted along with whitespace
	 * @return index of the first other character, or 0 if there is none
	 */
	public static int leadingCharCount(final String value, final char matchedChar)
	{
		for (int i = 0; i < value.length(); i++) {
			final char ch = value.charAt(i);

			if (Character.isWhitespace(ch)) {
				// skip initial white spaces but keep the count
				continue;
			} else if (ch == matchedChar) {
				// keep the count
				continue;
			}

			return i;
		}

		// If the string is made only of whitespace and matchedChar, or is empty, the result is 0,
		// not its length.
		return 0;
	}

	/**
	 * Return the count of trailing whitespace and matchedChar characters
	 *
	 * @param value input string
	 * @param matchedChar character counted along with whitespace
	 * @return number of trailing matched characters, or 0 if there is no other character
	 */
	public static int trailingCharCount(final String value, final char matchedChar)
	{
		for (int i = value.length() - 1; i >= 0; --i) {
			final char ch = value.charAt(i);

			if (ch == matchedChar) {
				continue;
			} else if (Character.isWhitespace(ch)) {
				continue;
			}

			return value.length() - i - 1;
		}

		// If the string is made only of whitespace and matchedChar, or is empty, the result is 0.
		return 0;
	}

	public static boolean containsAny(final String str, final String[] substrings)
	{
		for (final String substr : substrings) {
			if (str.contains(substr)) {
				return true;
			}
		}

		return false;
	}

	public static boolean isInvisible(final char ch)
	{
		// ISO control characters count as invisible unless they are whitespace, so tab, LF and CR
		// stay visible.
		if (Character.isISOControl(ch)) {
			return !Character.isWhitespace(ch);
		}

		// Tabs and whitespaces excluded
		switch (Character.getType(ch)) {
			case Character.UNASSIGNED:
			case Character.LINE_SEPARATOR:
			case Character.PARAGRAPH_SEPARATOR:
			case Character.CONTROL: // ISO control (non-whitespace)
			case Character.FORMAT:
			case Character.PRIVATE_USE:
			case Character.SURROGATE:
				return true;
		}

		return false;
	}

	/**
	 * Truncates a String whose default charset encoding exceeds 65535 bytes so that it fits in 65535 bytes. An
	 * ellipsis ("...") is added to the result if it was truncated.
	 */
	public static String truncateUtf8(String s)
	{
		String ellipsis = "...";
		// The threshold leaves room for the ellipsis: 65535 - 3 = 65532 bytes in the default
		// charset.
		int utf8Threshold = 65535 - ellipsis.getBytes().length;

		// This is not an exact check but it's a good approximation
		if ((s.length() > 21000) && (s.getBytes().length > 65535)) {
			CharsetEncoder encoder = Charset.defaultCharset().newEncoder();
			ByteBuffer byteBuffer = ByteBuffer.allocate(utf8Threshold);
			CharBuffer charBuffer = CharBuffer.wrap(s);
			encoder.encode(charBuffer, byteBuffer, true);

			// After encode stops on a full buffer, the char buffer's position is the count of
			// characters that fit. Cutting there keeps only whole characters.
			s = s.substring(0, charBuffer.position()) + ellipsis;
		}

		return s;
	}

	public static String prependToMatches(Pattern pattern, String result, final String stringToPrepend)
	{
		// Handle symbol conflicts
		final String product = Matcher.quoteReplacement(stringToPrepend);

		return pattern.matcher(result)
				.replaceAll(matchResult -> product + matchResult.group());
	}

	/**
	 * @return the text without its last count characters
	 */
	public static String truncateEnd(String text, int count)
	{
		return text.substring(0, text.length() - count);
	}

	private static final Pattern bitSelectPattern = Pattern.compile("[0-9*]+(:[0-9*]+)?");

	/**
	 * @return true when a Tcl command name is a bit select, range or wildcard (7, 7:0, *) that
	 *         Tcl took for a command in the square brackets of a name such as data[7:0]
	 */
	public static boolean needsBrackets(String name)
	{
		return (name != null) && bitSelectPattern.matcher(name).matches();
	}

	private static final Pattern literalPattern = Pattern.compile(
			"\"[^\"]*\"|[0-9][0-9_]*|0[xX][0-9a-fA-F_]+|0[bB][01_]+|0[oO][0-7_]+|[0-9_]*'[sS]?[bBoOdDhHxX][0-9a-fA-FxXzZ?_]+");

	/**
	 * @return true when the text is a literal value rather than a name: a quoted string, a decimal
	 *         number (with '_'), a 0x/0b/0o number or a based number such as 32'hFF
	 */
	public static boolean isLiteral(String text)
	{
		return (text != null) && literalPattern.matcher(text).matches();
	}

	/**
	 * @return the text as shown in a message: lower case, or "" for null (a port direction word
	 *         such as "IN" gives "in")
	 */
	public static String toDisplayString(String text)
	{
		return (text == null) ? "" : text.toLowerCase();
	}

	/**
	 * @return how many times {@code c} repeats at the start of the text
	 */
	public static int countLeading(String text, char c)
	{
		int count = 0;
		while (count < text.length() && text.charAt(count) == c) {
			count++;
		}
		return count;
	}

	/**
	 * @return how many times {@code c} repeats at the end of the text
	 */
	public static int countTrailing(String text, char c)
	{
		int count = 0;
		while (count < text.length() && text.charAt(text.length() - 1 - count) == c) {
			count++;
		}
		return count;
	}
}
