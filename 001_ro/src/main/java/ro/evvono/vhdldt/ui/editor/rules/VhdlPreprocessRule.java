package ro.evvono.vhdldt.ui.editor.rules;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Rule for matching preprocess directives.
 */
public class VhdlPreprocessRule implements IRule {
	/**
	 * Returned for any text starting with a backtick.
	 */
	private IToken token;
	
	/**
	 * Constructor with the token that will be returned if the rule matches an token
	 * @param token the token to be returned
	 */
	public VhdlPreprocessRule(IToken token) {
        Assert.isNotNull(token);
        this.token = token;
    }
	
	@Override
	public IToken evaluate(ICharacterScanner scanner) {
		try {
	        int next = scanner.read();
	        
	        // The cast makes -1 from end of input become a non-backtick character, so it falls
	        // through to the rewind branch.
	        if((char) next == '`') {
	        	StringBuilder sb = new StringBuilder();
	        	
	        	do {
	        		sb.append((char) next);
			        // words like `timescale and `include can be delimited by a number of spaces
			        while(((next = scanner.read()) != -1) && (sb.length() == 1) && Character.isWhitespace(next));				
	        	} while((next != -1) && Character.isJavaIdentifierPart((char) next));
	        	
	        	// The loop always stops on one character past the directive, which is given back
	        	// here.
	        	scanner.unread(); // go back
	            return token;
			} else { // go back
	            scanner.unread();
	            return Token.UNDEFINED;
			}
		} catch(Exception ex) {
			return Token.UNDEFINED;
		}
	}
}
