package ro.evvono.dvt.logviewer.query.parsing;

/**
 * The element of a log viewer query that the content assist parser is matching or has matched
 * last.
 */
public enum LogViewerQueryParsingStatus {
	/**
	 * Both commands have a command, attribute token and separator state.
	 */
	CLAUSE_CHAINING,
	LEFT_PARENTHESIS,
	RIGHT_PARENTHESIS,
	ATTRIBUTE,
	OPERATOR,
	VALUE,
	SORTBY_COMMAND,
	SORTBY_TOKEN,
	SORTBY_ATTRIBUTE_SEPARATOR,
	HIDE_COMMAND,
	HIDE_TOKEN,
	HIDE_ATTRIBUTE_SEPARATOR
}
