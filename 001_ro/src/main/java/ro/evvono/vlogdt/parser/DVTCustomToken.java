package ro.evvono.vlogdt.parser;

import antlr.CommonToken;

import java.util.List;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * ANTLR token with extra context: owning file instance, reparse state, macro zone and an optional
 * linked token.
 */
public class DVTCustomToken extends CommonToken {

    /**
     * Instance of file from which current token is retrieved; it also holds
     * file syntax language and index.
     */
    private VlogFileInstance fileInstance;
    
    /**
     * In case of a spliced token, this holds the "source" token that was
     * split.
     */
    private DVTCustomToken sourceToken;
    
    /**
     * Set if token is part of a macro body and should be reparsed in its context.
     */
    private ReparseInfo reparseInfo;
    
	/**
	 * true if the macro that created this token has been reparsed  
	 */
	private boolean reparsed;
	
	/**
	 * character offset of the token in its file
	 */
	private int offset;

	/**
	 * virtual character offset, -1 when not set
	 */
	private int virtualOffset = -1;
	
	private List<LibrarySpecPath> librarySpecPaths;
	
	private VlogMacroZone macroZone;
	
	/**
	 * true if the body of this token must be processed again; only changed
	 * while reparse info is present.
	 */
	private boolean reparseNeeded;

	private IBuildConfigParserConstants.LanguageSyntax languageSyntax;
	
	private boolean lexerSkipped;
	
	/**
	 * Indicates if the token is "spliced"; token was split in two parts.
	 * 
	 * Uses {@link #getSourceToken()} to retrieve information about the 
	 * initial token (before splice) 
	 */
	private boolean spliced;

	private DVTCustomToken linkedToken;

	private boolean preprocessed;

	private boolean inactive;

	public DVTCustomToken() {
		super();
	}

	public DVTCustomToken(int startPoint, String torokString) {
		super(startPoint, torokString);
	}

	public DVTCustomToken(String torokString) {
		super(torokString);
	}

	public DVTCustomToken(int startPoint) {
		super(startPoint, "");
	}
	
	 @Override
	public String getFilename() {
		// Throws NullPointerException when no file instance has been set, unlike getFileIndex.
		return fileInstance.getParserPath().path;
	}

	public void setFileInstance(VlogFileInstance id) {
		this.fileInstance = id;
	}

	public VlogFileInstance getFileInstance() {
		return fileInstance;
	}
	
	public ParserPath getParserPath() {
		return fileInstance.getParserPath();
	}
	
	/**
	 * Sets both values at once; this is the only way to set reparseNeeded without existing reparse
	 * info.
	 */
	public void setReparseInfo(ReparseInfo ri, boolean reparseNeeded) {
		this.reparseInfo = ri;
		this.reparseNeeded = reparseNeeded;
	}

	public ReparseInfo getReparseInfo() {
		return reparseInfo;
	}

	public boolean isReparseNeeded() {
		return reparseNeeded;
	}

	public void setReparseNeeded(boolean reparseNeeded) {
		// Ignored while no reparse info is present, so the flag cannot be set for tokens that do
		// not come from a macro.
		if (reparseInfo == null) {
			return;
		}
		this.reparseNeeded = reparseNeeded;
	}
	
	/**
	 * The token has been reparsed
	 */
	public void markReparsed() {
		reparsed = true;
	}
		 
	/**
	 * @return whether the token has been reparsed
	 */
	public boolean isReparsed() {
		return reparsed;
	}	
	
	 public int getFileIndex() {
		 if (fileInstance == null) {
			 // Index 0 is returned when there is no file instance.
			 return 0;
		 } else {
			 return fileInstance.getIndex();
		 }
	 }

	public IBuildConfigParserConstants.LanguageSyntax getLanguageSyntax() {
		// An explicit value overrides the file's syntax; with neither, SystemVerilog 1800-2012 is
		// the fallback.
		if (languageSyntax != null) {
			return languageSyntax; 
		}
		
		if (fileInstance == null) {
			return IBuildConfigParserConstants.LanguageSyntax.SYSTEMVERILOG_1800_2012;
		} else {
			return fileInstance.getLanguageSyntax();
		}
	}
	
	public void setLanguageSyntax(IBuildConfigParserConstants.LanguageSyntax languageSyntax)  {
		this.languageSyntax = languageSyntax;
	}
	
	public void setVirtualOffset(int vo) {
		virtualOffset = vo;
	}
	
	public int getVirtualOffset() {
		return virtualOffset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getOffset() {
		return offset;
	}
	
	@Override
	public String toString() {
		return "[" + getText() + ", " + getType() + ", line = " + getLine() + ", column = " + getColumn() + ", offset = "
				+ getOffset() + ", virtual = " + getVirtualOffset() + "]";
	}

	/**
	 * Set the source token for token splicing
	 * 
	 * @param sourceToken the token that was split
	 */
	public void setSourceToken(DVTCustomToken sourceToken) {
		this.sourceToken = sourceToken;
	}

	/**
	 * Retrieve the source token (spliced) for this token
	 * 
	 * @return the token that was split or {@code null} if token wasn't spliced
	 * @see #setSourceToken(DVTCustomToken)
	 */
	public DVTCustomToken getSourceToken() {
		return sourceToken;
	}

	public void setLibrarySpecPaths(List<LibrarySpecPath> paths) {
		librarySpecPaths = paths;
	}

	public List<LibrarySpecPath> getLibrarySpecPaths() {
		return librarySpecPaths;
	}

	public void setMacroZone(VlogMacroZone zone) {
		macroZone = zone;
	}

	public VlogMacroZone getMacroZone() {
		return macroZone;
	}

	public void setLexerSkipped(boolean lexerSkipped) {
		this.lexerSkipped = lexerSkipped;
	}
	
	public boolean isLexerSkipped() {
		return lexerSkipped;
	}

	public boolean isSpliced() {
		return spliced;
	}

	public void setSpliced(boolean spliced) {
		this.spliced = spliced;
	}

	public void setLinkedToken(final DVTCustomToken linkedDVTCustomToken) {
		this.linkedToken = linkedDVTCustomToken;
	}

	public DVTCustomToken getLinkedToken() {
		return this.linkedToken;
	}

	public void setPreprocessed(boolean preprocessed) {
		this.preprocessed = preprocessed;
	}

	public boolean isPreprocessed() {
		return this.preprocessed;
	}

	public boolean isInactive() {
		return this.inactive;
	}

	public void setInactive(final boolean inactive) {
		this.inactive = inactive;
	}
}
