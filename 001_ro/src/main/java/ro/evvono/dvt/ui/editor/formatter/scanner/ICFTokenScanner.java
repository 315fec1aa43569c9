package ro.evvono.dvt.ui.editor.formatter.scanner;

import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;

/**
 * ICFTokenScanner
 */
public interface ICFTokenScanner {
	
	/**
	 * Gets the formatter model
	 * 
	 * @return Formatter model
	 */
	public CFModel getModel();

	/**
	 * Sets the strategy
	 * @param strategy Strategy
	 */
	public void setStrategy(DVTBaseFormattingStrategy strategy);
	
	/**
	 * Callback invoked for a chunk
	 * 
	 * @param chunk
	 */
	public void processChunk(CFChunk chunk);
	
	/**
	 * Callback method invoked when adding a token
	 * 
	 * @param currentToken Last token
	 */
	public void tokenAdded(CFToken currentToken);
	
	/**
	 * Callback method invoked when adding a token
	 * 
	 * @param token  The token
	 */
	public void processToken(CFToken token);

	/**
	 * Callback method invoked for each token before processToken, so a scanner can close what the
	 * arrival of a new token ends.
	 *
	 * @param token The token
	 */
	public void onKeyword(CFToken token);
	
    /**
     * Callback method invoked when encountering a semicolon.
     * 
     * @param token Token
     */
    public void semicolonFound(CFToken token);
	
    /**
     * Callback method invoked after adding a chunk to the model
     * for scanning.
     * 
     * @param chunk A CFChunk
     */
    public void chunkAdded(CFChunk chunk);
	
	/**
	 * Gets the name of this scanner
	 * 
	 * @return Scanner name
	 */
	public String getName();

    /**
     * Callback method invoked when an end of line is encountered.
     * 
     * @param token Token
     */
    public void endOfLine(CFToken token);
    
    /**
     * Helper method keeps last three tokens.
     * 
     * @param token Token
     */
    public void setLastToken(CFToken token);
    
    /**
     * Helper method keeps last three tokens.
     * 
     * @param token Token
     */
    public void setSecondLastToken(CFToken token);
    
    /**
     * Helper method keeps last three tokens.
     * 
     * @param token Token
     */
    public void setThirdLastToken(CFToken token);
    
    /**
     * Helper method - get last token.
     * 
     * @return Token
     */
    public CFToken getLastToken();
    
    /**
     * Helper method - get second to last token.
     * 
     * @return Token
     */
    public CFToken getSecondLastToken();
    
    /**
     * Helper method - get third to last token.
     * 
     * @return Token
     */
    public CFToken getThirdLastToken();
    
    /**
     * Resets all three last-token slots to null, for example before scanning starts over.
     */
    public void clearLastTokens();
    
    /**
     * Checks whether the token is the 'inside' keyword or a token that the code
     * strategy treats as such.
     * 
     * @param token Token
     * @return True if it is an 'inside' token, false otherwise
     */
    public boolean isInsideToken(CFToken token);

}
