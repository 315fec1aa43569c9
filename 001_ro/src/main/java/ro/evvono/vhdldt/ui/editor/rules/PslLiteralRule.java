/*
 * Matches a double-quoted literal for a JFace rule scanner. It runs from the opening quote to the
 * next quote that does not directly follow a backslash, or to end of input.
 */
package ro.evvono.vhdldt.ui.editor.rules;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class PslLiteralRule implements IRule {

	private IToken token;

	public PslLiteralRule(IToken token) {
		Assert.isNotNull(token);
		this.token = token;
	}

	public IToken evaluate(ICharacterScanner scanner) {

        int c, prev;
		c = scanner.read();
		if ((char) c == '\"') {
			// read up to the closing quote that is not escaped by a backslash
			while (true) {
				prev=c;
				c = scanner.read(); 
				if ((c == ICharacterScanner.EOF) || (((char)c == '\"') && ((char)prev != '\\')))
					break;
			}
			// An unterminated literal still returns the token, spanning to end of input.
			return token;
		} else {
			scanner.unread();
			return Token.UNDEFINED;
		}
	}
}
