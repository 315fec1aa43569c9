/*
 * Pairs a ParserPath, set only by the constructor, with kind code 1; getKind is not final, so a
 * subclass may change it.
 */
package ro.evvono.pssdt.parser;

import ro.evvono.dvt.model.reflection.ParserPath;

public class PSSStartedInfo implements IParsingInfo {

	private ParserPath fParserPath;

	public PSSStartedInfo(final ParserPath parserPath) {
		fParserPath = parserPath;
	}

	@Override
	public int getKind() {
		return 1;
	}

	public ParserPath getParserPath() {
		return fParserPath;
	}
}
