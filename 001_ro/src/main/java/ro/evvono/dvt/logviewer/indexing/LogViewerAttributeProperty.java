/*
 * Flags naming capabilities an attribute may have, from uniqueness to query, filtering and
 * hyperlink support.
 */
package ro.evvono.dvt.logviewer.indexing;

public enum LogViewerAttributeProperty {
	IS_UNIQUE,
	IS_ENUM_VALUE,
	SUPPORTS_TEXT_QUERY,
	SUPPORTS_NUMERIC_QUERY,
	SUPPORTS_REGEX_FILTERING,
	SUPPORTS_HYPERLINKS,
	SUPPORTS_LONG_VALUES
}
