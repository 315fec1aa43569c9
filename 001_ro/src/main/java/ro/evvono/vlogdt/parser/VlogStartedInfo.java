package ro.evvono.vlogdt.parser;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * Parsing info that marks the start of a file region, identified by path and by start and end
 * offsets.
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

	@Override
	public int getInfoType() {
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

	public boolean isEnabled() {
		return enabled;
	}
}
