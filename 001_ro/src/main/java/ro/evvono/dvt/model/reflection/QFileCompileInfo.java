/*
 * Holds the path, library name and language syntax recorded for one compiled file, set once in the
 * constructor and only read afterwards.
 */
package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;

public class QFileCompileInfo {

	private ParserPath path;
	private String library;
	private IBuildConfigParserConstants.LanguageSyntax syntax;

	public QFileCompileInfo(ParserPath path, String library,
			IBuildConfigParserConstants.LanguageSyntax syntax) {
		this.path = path;
		this.library = library;
		this.syntax = syntax;
	}

	public ParserPath getPath() {
		return path;
	}

	public String getLibrary() {
		return library;
	}

	public IBuildConfigParserConstants.LanguageSyntax getSyntax() {
		return syntax;
	}

	@Override
	public String toString() {
		// A null syntax prints as NULL, for example [path, lib, NULL], so the string can still be
		// built when no syntax is known.
		return "[" + path + ", " + library + ", "
				+ (syntax != null ? syntax.getFirstName() : "NULL") + "]";
	}
}
