package ro.evvono.vlogdt.linter.utils;

import ro.evvono.vlogdt.linter.IOVMComplianceCheck;

public interface IWhitespaceParserIdentifiersCheck extends IOVMComplianceCheck {

	public default SVTBWhitespaceParser getIdentifiersWhitespaceParser() {
		// The identifiers parser is supplied by the project's copy-paste parser for this check.
		return getProject5().getCopyPasteParser(this);
	}
}
