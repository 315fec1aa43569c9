/*
 * Pairs a parser path with its language syntax and reports the fixed index 1; both values are set
 * once in the constructor and have no setters.
 */
package ro.evvono.vhdldt.parser;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.reflection.ParserPath;

public class VhdlStartedInfo implements IParsingInfo {
	private ParserPath path;
	private IBuildConfigParserConstants.LanguageSyntax syntax;

	public VhdlStartedInfo(ParserPath path, IBuildConfigParserConstants.LanguageSyntax syntax) {
		this.path = path;
		this.syntax = syntax;
	}

	@Override
	public int getIndex() {
		return 1;
	}

	public ParserPath getPath() {
		return path;
	}
	
	public IBuildConfigParserConstants.LanguageSyntax getSyntax() {
		return syntax;
	}

}
