/*
 * Pairs a ParserPath, set once by the constructor, with the kind code 3, which the final getKind
 * method returns to every caller.
 */
package ro.evvono.pssdt.parser;

import ro.evvono.dvt.model.reflection.ParserPath;

public class PSSSkipInfo implements IParsingInfo {

	private ParserPath fParserPath;

	public PSSSkipInfo(final ParserPath parserPath) {
		fParserPath = parserPath;
	}

	@Override
	public final int getKind() {
		return 3;
	}

	public final ParserPath getParserPath() {
		return fParserPath;
	}

}
