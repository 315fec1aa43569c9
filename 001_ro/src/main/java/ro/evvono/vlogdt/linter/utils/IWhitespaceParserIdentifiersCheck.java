package ro.evvono.vlogdt.linter.utils;

import ro.evvono.vlogdt.linter.IOVMComplianceCheck;

/**
 * Interface for checks on identifiers that rely on the whitespace parser.
 */
public interface IWhitespaceParserIdentifiersCheck extends IOVMComplianceCheck {

	public default SVTBWhitespaceParser getIdentifiersWhitespaceParser() {
		// The identifiers parser is supplied by the project's copy-paste parser for this check.
		return getProject().initAndGetWhitespaceParserForIdentifiers(this);
	}
}
