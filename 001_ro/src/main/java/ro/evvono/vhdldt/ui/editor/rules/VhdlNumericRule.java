package ro.evvono.vhdldt.ui.editor.rules;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

import ro.evvono.vhdldt.ui.editor.VhdlCodeScanner;

/**
 * Token rule for VHDL character literals such as '1' or 'Z' and for numbers whose digits may
 * include underscores, hex letters and '#' based-literal marks.
 */
public class VhdlNumericRule implements IRule {
	private IToken token;
	/**
	 * Characters consumed so far in the current evaluate call, used to rewind the scanner when no
	 * token is found.
	 */
	private int length = 0; // length of text read
	
	public VhdlNumericRule(IToken token) {
        Assert.isNotNull(token);
        this.token = token;
    }
	
	@Override
	public IToken evaluate(ICharacterScanner scanner) {
        // The length counter is reset after the first read, so that first character is never
        // counted and is rewound by the extra unread() calls below.
        int next = scanner.read();
        length = 0;
        
        if(next == '\'') {
        	// maybe we have a character literal such as 'U', '1' or '-'
        	length++; // count the quotation mark
        	next = scanner.read();
        	if((next == 'u') || (next == 'U') || (next == 'x') || (next == 'X')
        		|| (next == '1') || (next == '0') || (next == 'z') || (next == 'Z') || (next == 'w') || (next == 'W')
        		|| (next == 'h') || (next == 'H') || (next == 'l') || (next == 'L') || (next == '-')) {
        		
        		length++; // count the specifier
        		// Only a closing quote right after the specifier makes a literal, so 'U' matches
        		// but 'UX' is rewound.
        		if(scanner.read() == '\'') { // last quotation mark
        			length++;
        			
        			next = scanner.read(); // read the next character
        		} else {
        			((VhdlCodeScanner) scanner).unreadChars(length);
            		scanner.unread(); // go back
                    return Token.UNDEFINED;
        		}
        	} else {
        		((VhdlCodeScanner) scanner).unreadChars(length);
        		scanner.unread(); // go back
                return Token.UNDEFINED;
        	}
        }
        else if(Character.isDigit((char) next)) {
        	length++;
        	next = scanner.read(); // read the next character
			// The loop accepts 16#FF# as well as 1_000, and any mix of these characters, without
			// checking the form of the number.
			while(Character.isDigit((char) next) || (next == '_') || ((next >= 'a') && (next <= 'f')) || ((next >= 'A') && (next <= 'F'))
					|| (next == '#')) {
				length++;
				next = scanner.read();
			}
        } else {
        	((VhdlCodeScanner) scanner).unreadChars(length);
    		scanner.unread(); // go back
            return Token.UNDEFINED;
        }
			
		// check that the token is finished
        if(Character.isJavaIdentifierPart((char) next)) {
        	// in order for a token to be found the next character must not be a part of an identifier
        	((VhdlCodeScanner) scanner).unreadChars(length);
    		scanner.unread(); // go back
            return Token.UNDEFINED;
		} else {
            // The last read looked one character past the token, so only that character is given
            // back.
            scanner.unread(); // go back to the last position
            return token;
        }
	}
}
