package ro.evvono.vlogdt.parser;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.reflection.ParserPath;

public class VlogSkipInfo implements IParsingInfo {

	public static final int KIND_PLAIN = 0;
	public static final int KIND_SKIP = 1;
	
	private ParserPath path;

	private int line;
	
	private IBuildConfigParserConstants.LanguageSyntax syntax;

	/** KIND_PLAIN for a file skipped as it is, KIND_SKIP for a file optimized away. */
	private final int skipKind = KIND_PLAIN;
	
	/**
	 * @param path
	 * @param line
	 * @param syntax
	 */
	public VlogSkipInfo(String path, int line, IBuildConfigParserConstants.LanguageSyntax syntax) {
		super();
		// The plain string path is wrapped in a ParserPath here, while VlogStartedInfo receives a
		// ParserPath directly.
		this.path = new ParserPath(path);
		this.line = line;
		this.syntax = syntax;
	}

	/**
	 * Fixed kind code for skip info; VlogStartedInfo returns 1, so the codes must stay distinct
	 * across IParsingInfo types.
	 */
	@Override
	public final int getKind() {
		return 3;
	}

	/**
	 * @return the path
	 */
	public final ParserPath getPath() {
		return path;
	}

	/**
	 * @return the line
	 */
	public int getLine() {
		return line;
	}

	/**
	 * @return the syntax
	 */
	public IBuildConfigParserConstants.LanguageSyntax getSyntax() {
		return syntax;
	}

	/**
	 * @return KIND_PLAIN or KIND_SKIP
	 */
	public int getSkipKind() {
		return skipKind;
	}
	
}
