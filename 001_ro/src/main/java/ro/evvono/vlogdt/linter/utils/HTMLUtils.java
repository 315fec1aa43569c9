package ro.evvono.vlogdt.linter.utils;

import org.apache.commons.lang.StringEscapeUtils;
import org.jsoup.Jsoup;

public abstract class HTMLUtils {

	public static String extractPlainText(String detailsHTML) {

		String separator = "@html@";
		int separatorLength = separator.length();

		int cursor = 0;
		int nextStart;

		// false means: current part is not HTML => not to be parsed through
		// Jsoup; we alternate
		boolean currentPartIsHTML = false;

		StringBuilder result = new StringBuilder();

		// The loop runs while a separator remains or text is left after the cursor. Parts
		// alternate between plain text and HTML, starting with plain text.
		while ((nextStart = detailsHTML.indexOf(separator, cursor)) >= 0
				|| cursor < detailsHTML.length()) {

			if (nextStart < 0) {
				// There's no more @html@ to grab from this string!
				nextStart = detailsHTML.length();
			}

			// For example "a@html@<b>x</b>@html@c" gives "a", then "x" from the parsed HTML, then
			// "c".
			String substring = detailsHTML.substring(cursor, nextStart);
			if (currentPartIsHTML) {
				// parse through Jsoup
				result.append(Jsoup.parse(substring).text());
			} else {
				result.append(substring);
			}

			// Skips the separator. After the final part the cursor passes the string length, which
			// ends the loop.
			cursor = nextStart + separatorLength;

			currentPartIsHTML = !currentPartIsHTML;

		}

		return result.toString();

	}

	/** the text with its HTML special characters written as entities; null gives "" */
	public static String escapeHTML(String text) {
		if (text == null) {
			return "";
		}
		return StringEscapeUtils.escapeHtml(text);
	}

	/** the text of an HTML fragment, without its tags */
	public static String stripHtml(String html) {
		if (html == null) {
			return "";
		}
		return Jsoup.parse(html).text();
	}
}
