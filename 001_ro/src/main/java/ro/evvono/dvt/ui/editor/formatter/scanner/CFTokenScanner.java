package ro.evvono.dvt.ui.editor.formatter.scanner;

import java.util.List;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseCodeFormattingStrategy;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;

/**
 * CFTokenScanner
 */
public class CFTokenScanner implements ICFTokenScanner {

    protected DVTBaseFormattingStrategy strategy;
    protected CFModel model;
    
    /**
     * These three fields are only changed through the setters and clearLastTokens; the scanner
     * never shifts them on its own.
     */
    private CFToken cfti;
    private CFToken cftii;
    private CFToken cftiii;

    /** The tokens of the chunk being scanned and the index of the token after the current one. */
    private List<CFToken> chunkTokens;
    private int nextTokenIndex;
    
    /**
     * Constructor
     * 
     * @param model Formatter model
     */
    public CFTokenScanner(CFModel model) {
        this.model = model;
    }
    
    /**
     * Called by the strategy before each token of a chunk is passed on, so the scanner can look at
     * the tokens that follow it in the chunk.
     * 
     * @param tokens The tokens of the chunk
     * @param nextIndex Index of the token after the current one
     */
    public void setChunkTokens(List<CFToken> tokens, int nextIndex) {
        this.chunkTokens = tokens;
        this.nextTokenIndex = nextIndex;
    }

    /**
     * @return the token after the current one in its chunk, whitespace skipped, or null
     */
    public CFToken peekNextToken() {
        return peekNextToken(1);
    }

    /**
     * @param count 1 for the token after the current one, 2 for the one after it...
     * @return that token of the current chunk, whitespace skipped, or null
     */
    public CFToken peekNextToken(int count) {
        if (chunkTokens == null) {
            return null;
        }
        for (int i = nextTokenIndex; i < chunkTokens.size(); i++) {
            CFToken token = chunkTokens.get(i);
            if (token == null || token.getType() == CFToken.TYPE_WHITESPACE) {
                continue;
            }
            count--;
            if (count == 0) {
                return token;
            }
        }
        return null;
    }

    @Override
    public CFModel getModel() {
        return model;
    }

    @Override
    public void setStrategy(DVTBaseFormattingStrategy strategy) {
        this.strategy = strategy;
    }
    
    @Override
    public void processChunk(CFChunk chunk) {
        // override to use
    }
    
    /**
     * Callback method invoked when adding a token
     * 
     * @param token Token
     */
    @Override
    public void tokenAdded(CFToken token) {
        // override if you need
    }
    
    /**
     * Callback method invoked when adding a token
     * 
     * @param token A token
     */
    @Override
    public void processToken(CFToken token) {
        // override if you need
    }

    /**
     * Callback method invoked for each token before processToken
     * 
     * @param token A token
     */
    @Override
    public void onKeyword(CFToken token) {
    }
    
    /**
     * Callback method invoked when encountering a semicolon.
     * 
     * @param token Token
     */
    @Override
    public void semicolonFound(CFToken token) {
        // override if you need
    }
    
    /**
     * Callback method invoked after adding a chunk to the model
     * for scanning.
     * 
     * @param chunk A CFChunk
     */
    @Override
    public void chunkAdded(CFChunk chunk) {
        // override if you need
    }
    
    /**
     * Gets the name of this scanner
     * 
     * @return Scanner name
     */
    @Override
    public String getName() {
        // The base scanner has no name; callers must handle a null result.
        return null;
    }

    /**
     * Callback method invoked when an end of line is encountered.
     * 
     * @param token Token
     */
    @Override
    public void endOfLine(CFToken token) {
        // override if you need
    }
    
    /**
     * Helper method keeps last three tokens.
     * 
     * @param token Token
     */
    @Override
    public void setLastToken(CFToken token) {
        cfti = token;
    }
    
    /**
     * Helper method keeps last three tokens.
     * 
     * @param token Token
     */
    @Override
    public void setSecondLastToken(CFToken token) {
        cftii = token;
    }
    
    /**
     * Helper method keeps last three tokens.
     * 
     * @param token Token
     */
    @Override
    public void setThirdLastToken(CFToken token) {
        cftiii = token;
    }
    
    /**
     * Helper method - get last token.
     * 
     * @return Token
     */
    @Override
    public CFToken getLastToken() {
        return cfti;
    }
    
    /**
     * Helper method - get second to last token.
     * 
     * @return Token
     */
    @Override
    public CFToken getSecondLastToken() {
        return cftii;
    }
    
    /**
     * Helper method - get third to last token.
     * 
     * @return Token
     */
    @Override
    public CFToken getThirdLastToken() {
        return cftiii;
    }
    
    @Override
    public void clearLastTokens() {
        cfti = null;
        cftii = null;
        cftiii = null;
    }
    
    /**
     * Checks whether the token is the 'inside' keyword or a token that the code
     * strategy treats as such.
     * 
     * @param token Token
     * @return True if it is an 'inside' token, false otherwise
     */
    @Override
    public boolean isInsideToken(CFToken token) {
        if (token == null) {
            return false;
        }
        String tokenText = token.getText();
        if (tokenText == null) {
            return false;
        }
        // The literal keyword is matched without needing a strategy. Any other text needs strategy
        // to be set, otherwise the call below throws.
        if ("inside".equals(tokenText) ) {
            return true;
        }
        
        DVTSourceViewerConfiguration strategyconf = strategy.getSourceViewerConfiguration();
        if (strategyconf == null) {
            return false;
        }
        // This always asks the viewer configuration for the code strategy, not the copy cached by
        // CFScopeScanner.getCodeStrategy, so a strategy that is itself a code strategy but has no
        // configuration yields false here.
        DVTBaseCodeFormattingStrategy cFormatter = strategyconf.getCodeFormattingStrategy();
        if (cFormatter == null) {
            return false;
        }
        
        return cFormatter.isInside(tokenText);
    }
}
