package ro.evvono.vlogdt.linter.utils;

import ro.evvono.vlogdt.linter.IOVMComplianceCheck;

public interface IWhitespaceParserCheck extends IOVMComplianceCheck {

	/**
	 * Overwrite to implement the logic for this utility to be enabled.
	 */
	public default boolean isWhitespaceParserEnabled() {
		return false;
	}

	/**
	 * Whether the check ignores indentation; returns false by default and
	 * checks may override it.
	 */
	default boolean ignoresIndentation() {
		return false;
	}

	/**
	 * The parser comes from the project each time this is called. Only the check instance is
	 * passed in.
	 */
	public default SVTBWhitespaceParser getWhitespaceParser() {
		// The parser is supplied by the project for this check.
		return getProject().initAndGetWhitespaceParser(this);
	}

}
