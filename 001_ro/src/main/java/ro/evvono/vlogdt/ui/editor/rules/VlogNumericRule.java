/*
 * Recognizes numeric literals: plain digit runs, based literals such as 8'hFF or 'sd 12, and
 * single-character fills such as '0 or 'x. Every character read is counted in count, so a failed
 * match can push all of them back through the scanner's unreadChars and leave the position
 * unchanged. A success unreads only the one character past the literal.
 */
package ro.evvono.vlogdt.ui.editor.rules;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

import ro.evvono.vlogdt.ui.editor.VlogCodeScanner;

/**
 *Rule for numeric literals.
 */
public class VlogNumericRule implements IRule {

	/** Token to return for this rule */
	private IToken numberToken;

	/**
	 * Constructor that sets the token to use when the rule is successful.
	 * @pre matchToken != null
	 */
	public VlogNumericRule(IToken matchToken){
		Assert.isNotNull(matchToken);
		numberToken = matchToken;
	}

	/**
	 * Check for an integer number.
	 */
	@Override
	@SuppressWarnings("cast")
	public IToken evaluate(ICharacterScanner scanner) {
		int count;
		char c;

		c = (char) scanner.read();
		// The first read is counted even when it is not a digit, so count always equals the number
		// of characters consumed.
		count = 1;
		boolean apostrofUsed = false;

		while (Character.isDigit(c)) {
			c = (char) scanner.read();
			count++;
		}

		if (c == '\'') {
			apostrofUsed = true;
			count++;

			c = (char) scanner.read();
			if ((c == '0') || (c == '1') || (c == 'z') || (c == 'Z') || (c == 'x') || (c == 'X')) {
				count++;
				c = (char) scanner.read();
				// A following letter or digit, as in 'x1, means the fill character starts a longer
				// word, so the match is abandoned.
				if (!Character.isLetterOrDigit(c)) {
					scanner.unread();
					return numberToken;
				} else {
					// backtracking
					((VlogCodeScanner) scanner).unreadChars(count);
					return Token.UNDEFINED;
				}
			} else if ((c == 's') || (c == 'S')) { // case of a 's
				// signed b,h,o,d
				count++;

				c = (char) scanner.read();
				if ((c == 'd') || (c == 'D') || (c == 'h') || (c == 'H') || (c == 'o') || (c == 'O') || (c == 'b') || (c == 'B')) {
					// Whitespace between the base letter and the value is skipped, so 'h FF still
					// matches.
					do {
						count++;
						c = (char) scanner.read();
					} while (Character.isWhitespace(c));
				} else {
					// backtracking
					((VlogCodeScanner) scanner).unreadChars(count);
					return Token.UNDEFINED;
				}

			} else if ((c == 'd') || (c == 'D') || (c == 'h') || (c == 'H') || (c == 'o') || (c == 'O') || (c == 'b') || (c == 'B')) {
				// case of unsigned b,h,o,d
				do {
					count++;
					c = (char) scanner.read();
				} while (Character.isWhitespace(c));
			}
		}
		// Hex letters, '?', '_', z and x are accepted only after the first character, so a word
		// like "face" is never taken as a number.
		while (Character.isDigit(c) || ( (count>1) && ( ((c >= 'a') && (c<='f')) || ((c >= 'A') && (c<='F')) // hex digits
					|| (c == '?') || (c =='_')
					|| (c == 'z') || (c == 'Z') || (c == 'x') || (c == 'X')
				)) ) {
			c = (char) scanner.read();
			count++;
		}

		// For "8'hFF;" count reaches 6 with ';' last, so ';' is unread and the token returned. A
		// lone apostrophe gives count 2, which fails.
		if (((count > 1) && (!apostrofUsed)) || (count > 2)) {
			scanner.unread();
			return numberToken;
		} else {

			((VlogCodeScanner) scanner).unreadChars(count);
			return Token.UNDEFINED;
		}
	}
}
