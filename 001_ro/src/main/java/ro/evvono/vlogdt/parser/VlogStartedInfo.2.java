package ro.evvono.vlogdt.parser;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * Records the start of one parser invocation on a file; the syntax is not a constructor argument
 * and stays null until setSyntax is called.
 */
public class VlogStartedInfo implements IParsingInfo {

	/**
	 * parsers invocation number
	 */
	private int invocNumber;

	/**
	 * parsed file index
	 */
	private int fileIndex;

	/**
	 * parsed file path
	 */
	private ParserPath path;

	/**
	 * syntax in use
	 */
	private IBuildConfigParserConstants.LanguageSyntax syntax;
	
	/**
	 * shows if the parser will be enabled
	 */
	private boolean enabled;

	/**
	 * Constructor
	 * 
	 * @param path
	 * @param invocation
	 * @param fileId
	 * @param enabled
	 */
	public VlogStartedInfo(ParserPath path, int invocation, int fileId, boolean enabled) {
		this.path = path;
		this.invocNumber = invocation;
		this.fileIndex = fileId;
		this.enabled = enabled;
	}

	/**
	 * Kind code 1 identifies started info among IParsingInfo types.
	 */
	@Override
	public int getKind() {
		return 1;
	}

	/**
	 * @return the file path
	 */
	public ParserPath getPath() {
		return path;
	}

	/**
	 * @return the invocation number
	 */
	public int getInvocNumber() {
		return invocNumber;
	}

	/**
	 * @return the file index
	 */
	public int getFileIndex() {
		return fileIndex;
	}

	public void setSyntax(IBuildConfigParserConstants.LanguageSyntax syntax) {
		this.syntax = syntax;
	}

	/**
	 * @return the syntax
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
