/*
 * Marks the start of parsing for one path, reported as kind 1; it carries nothing else.
 */
package ro.evvono.msdldt.parser;

import ro.evvono.dvt.model.reflection.ParserPath;

public class MSDLStartedInfo implements IParsingInfo {

	private ParserPath fParserPath;

	public MSDLStartedInfo(ParserPath parserPath) {
		this.fParserPath = parserPath;
	}

	public int getKind() {
		return 1;
	}

	public ParserPath getParserPath() {
		return fParserPath;
	}
}
