package ro.evvono.edt.base.ui.editor.rules;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * A rule that evaluates a sequence of characters and returns the associated token if all characters match.
 * The rule will unroll the read characters if they do not match the indicated sequence.
 *
 */
public class EConsecutiveCharsRule implements IRule {

	private char[] chars;
	private IToken token; 
	
	/**
	 * Create a EConsecutiveCharsRule that match a fixed sequence of characters 
	 * specified in chars parameter.
	 * 
	 * @param chars the chars of a sequence to be matched.
	 * @param token the token to be returned if all characters match
	 */
	public EConsecutiveCharsRule(char[] chars, IToken token) {
		Assert.isNotNull(token);
		Assert.isTrue(!token.isUndefined());
		
		this.chars = chars;
		this.token = token;
	}
	
	@Override
	public IToken evaluate(ICharacterScanner scanner) {
		if (matchSequence(scanner, chars)) {
			return token;
		}
		
		return Token.UNDEFINED;
	}

	/**
	 * Matches the characters sequence sent as a parameter
	 * @param scanner the scanner to read the chars from
	 * @param chars the chars that are matched
	 * @return true if all characters match, false otherwise. 
	 *         In the second case the read characters are unrolled.
	 */
	private boolean matchSequence(ICharacterScanner scanner, char[] chars) {
		int c = scanner.read();
		if (c == ICharacterScanner.EOF) {
			scanner.unread();
			return false;
		}		
		// Each loop step compares the current character, and the next one is read only when more
		// are needed, so on success exactly chars.length characters are consumed.
		for (int i = 0; i < chars.length; ++i) {
			if (c != chars[i]) {
				// i+1 characters have been read when the mismatch is found at index i, so i+1
				// unreads restore the start.
				for (int j = 0; j <= i; ++j) {
					scanner.unread();
				}
				
				return false;
			}
			
			// we only do the read if we still need to
			if (i != chars.length - 1) {
				c = scanner.read();
			}
		}
		
		return true;
	}
}
