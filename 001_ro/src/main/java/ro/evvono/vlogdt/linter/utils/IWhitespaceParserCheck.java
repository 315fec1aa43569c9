package ro.evvono.vlogdt.linter.utils;

import ro.evvono.vlogdt.linter.IOVMComplianceCheck;

public interface IWhitespaceParserCheck extends IOVMComplianceCheck {

	/**
	 * Overwrite to implement the logic for this utility to be enabled.
	 */
	public default boolean isWhitespaceParserEnabled() {
		return false;
	}

	public default SVTBWhitespaceParser getWhitespaceParser() {
		// The parser is supplied by the project for this check.
		return getProject5().getWhitespaceParser(this);
	}

}
