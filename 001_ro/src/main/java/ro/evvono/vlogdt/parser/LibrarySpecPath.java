package ro.evvono.vlogdt.parser;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;

/**
 * One file pattern of a library declaration (`library lib path, path...`) read from a library map
 * file. The lexer attaches these to a LIBRARY_SPEC token, and the lexer stack maps the files that
 * match the pattern to the library.
 */
public class LibrarySpecPath
{
	/** library the matching files belong to */
	public final String libraryName;

	/** file, directory or wildcard pattern, relative to the declaring file when not absolute */
	public final String pattern;

	/** file that holds the declaration; null when it has no file */
	public final String fileName;

	public final IBuildConfigParserConstants.LanguageSyntax syntax;

	/** line of the declaration, used when the pattern names no existing file */
	public final int line;

	public final int includeCount;

	/**
	 * All fields are public, final and set only here. Values are stored as given, with no check
	 * for null or for an empty pattern.
	 */
	public LibrarySpecPath(String libraryName, String pattern, String fileName,
			IBuildConfigParserConstants.LanguageSyntax syntax, int line, int includeCount)
	{
		this.libraryName = libraryName;
		this.pattern = pattern;
		this.fileName = fileName;
		this.syntax = syntax;
		this.line = line;
		this.includeCount = includeCount;
	}
}
