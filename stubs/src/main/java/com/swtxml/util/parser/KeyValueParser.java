package com.swtxml.util.parser;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the SWT/XML library (com.swtxml, not served): parses "key:value;key:value" lists,
 * as in parameters="quoteWith:';listSeparator:,". A value runs from the first ':' of its entry to
 * the next ';', so "snapshotFileLocation:C:/x" keeps "C:/x".
 */
public final class KeyValueParser {

	private KeyValueParser() {
	}

	/**
	 * Entries without a ':' or with an empty key fail under STRICT and are skipped under NICE.
	 */
	public static Map<String, String> parse(String text, Strictness strictness, boolean lowerCaseKeys) {
		Map<String, String> result = new LinkedHashMap<String, String>();
		if (text == null) {
			return result;
		}
		for (String entry : text.split(";")) {
			if (entry.trim().isEmpty()) {
				continue;
			}
			int colon = entry.indexOf(':');
			String key = colon < 0 ? "" : entry.substring(0, colon).trim();
			if (key.isEmpty()) {
				if (strictness == Strictness.STRICT) {
					throw new IllegalArgumentException("Expected key:value but found '" + entry + "' in '" + text + "'");
				}
				continue;
			}
			if (lowerCaseKeys) {
				key = key.toLowerCase(Locale.ROOT);
			}
			result.put(key, entry.substring(colon + 1).trim());
		}
		return result;
	}
}
