package ro.evvono.vlogdt.parser;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * Parsing info that marks the start of a file region, identified by path and by start and end
 * offsets. Records the start of one parser invocation on a file; the syntax is not a constructor
 * argument and stays null until setSyntax is called.
 */
public class VlogStartedInfo implements IParsingInfo {
	private ParserPath path;
	private int startOffset;
	private int endOffset;
	/**
	 * This is null until setLanguageSyntax is called; the constructor does not set it.
	 */
	private IBuildConfigParserConstants.LanguageSyntax syntax;
	private boolean enabled;

	public VlogStartedInfo(ParserPath path, int startOffset, int endOffset, boolean enabled) {
		super();
		this.path = path;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.enabled = enabled;
	}

	/**
	 * Kind code 1 identifies started info among IParsingInfo types.
	 */
	@Override
	public int getKind() {
		return 1;
	}

	public ParserPath getPath() {
		return path;
	}

	public int getStartOffset() {
		return startOffset;
	}

	public int getEndOffset() {
		return endOffset;
	}

	public void setLanguageSyntax(IBuildConfigParserConstants.LanguageSyntax syntax) {
		this.syntax = syntax;
	}

	public IBuildConfigParserConstants.LanguageSyntax getLanguageSyntax() {
		return syntax;
	}

	public void setSyntax(IBuildConfigParserConstants.LanguageSyntax syntax) {
		this.syntax = syntax;
	}

	/**
	 * @return the syntax in use
	 */
	public IBuildConfigParserConstants.LanguageSyntax getSyntax() {
		return syntax;
	}

	/**
	 * @return indicates if the parser will be enabled or disabled
	 */
	public boolean isEnabled() {
		return enabled;
	}
}
