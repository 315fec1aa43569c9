package ro.evvono.vlogdt.linter.utils;

import ro.evvono.vlogdt.linter.IOVMComplianceCheck;

/**
 * Interface that checks that rely on the whitespace parser should implement.
 */
public interface IWhitespaceParserCheck extends IOVMComplianceCheck {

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
	default SVTBWhitespaceParser getWhitespaceParser() {
		return getProject().getWhitespaceParser(this);
	}

}
