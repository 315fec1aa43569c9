/*
 * ANTLR token that records the PSS file instance it came from and answers file name, parser path,
 * index and language syntax from it. getFilename and getParserPath read the instance directly, so
 * setFileInstance must be called before them. getIndex and getLanguageSyntax instead fall back to
 * 0 and SYSTEMVERILOG_1800_2012 when no instance is set.
 */
package ro.evvono.pssdt.parser;

import antlr.CommonToken;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.reflection.ParserPath;

// Token that keeps track of the file instance it was read from
public class DVTCustomToken extends CommonToken{

	private PSSFileInstance fileInstance; 
	
	public DVTCustomToken() {
		super();
	}

	public DVTCustomToken(int t, String txt) {
		super(t, txt);
	}

	public DVTCustomToken(String s) {
		super(s);
	}
	
	public DVTCustomToken(int t) {
		super(t, "");
	}
	
	@Override
	public String getFilename() {
		return fileInstance.getParserPath().path;
	}
	
	public void setFileInstance(PSSFileInstance fileInstance) {
		this.fileInstance = fileInstance; 
	}
	
	public PSSFileInstance getFileInstance() {
		return fileInstance; 
	}
	
	public ParserPath getParserPath() {
		return fileInstance.getParserPath();
	}

	public int getIndex() {
		if (fileInstance == null) {
			return 0; 
		}
		return fileInstance.getIndex();
	}
	
	public IBuildConfigParserConstants.LanguageSyntax getLanguageSyntax() {
		if (fileInstance == null) {
			return IBuildConfigParserConstants.LanguageSyntax.SYSTEMVERILOG_1800_2012; 
		}
		return fileInstance.getLanguageSyntax();
	}
	
	
	/**
	 * The virtual offset is always -1 for this token type; toString prints it alongside text,
	 * type, line, column and offset.
	 */
	public int getVirtualOffset() {
		return -1; 
	}
	
	
	@Override
	public String toString() { 
		return "[" + getText() + ", " + this.getType() + ", line = " + this.getLine() 
		+ ", column = " +this.getColumn() + ", offset = "+ this.getOffset() + ", virtual = " + this.getVirtualOffset() + "]"; 
	}
	
	
	
	
}
