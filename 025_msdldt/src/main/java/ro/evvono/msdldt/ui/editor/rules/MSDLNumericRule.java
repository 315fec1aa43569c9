/*
 * Recognizes decimal integers and 0x/0X hexadecimal literals, consuming the digits and returning
 * the given token, or UNDEFINED when no digit starts the text.
 */
package ro.evvono.msdldt.ui.editor.rules;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

import ro.evvono.dvt.ui.editor.DVTBaseScanner;

public class MSDLNumericRule implements IRule {

	private IToken fDefaultToken;
	private int fLength;
	
	
	public MSDLNumericRule(IToken token) {
		fLength = 0;
		
		Assert.isNotNull(token);
		
		fDefaultToken = token;
		
	}
	
	/**
	 * For example, "0x1F;" reads 0, x, 1, F and ';', then unreads ';', so the token is "0x1F"; a
	 * lone "7 " unreads the space and yields "7".
	 */
	public IToken evaluate(ICharacterScanner scanner) {
		
		char c = (char)scanner.read();
		int length = 1;
		boolean isHexNumber = (c == '0');
		
		if (!Character.isDigit(c)) {
			((DVTBaseScanner)scanner).unreadChars(length);
			return Token.UNDEFINED;
		}

		c = (char)scanner.read();
		length++;
		// The number is hex only when '0' is directly followed by x or X.
		isHexNumber &= (c == 'x' || c == 'X');
		
		if (!isHexNumber && !Character.isDigit(c)) {
			scanner.unread();
			
			return fDefaultToken;
		}
		
		c = (char)scanner.read();
		length++;
		
		while (Character.isDigit(c) || 
					(isHexNumber && ((c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F')))) {
			c = (char)scanner.read();
			length++;
		}
		
		if (length > 2) {
			scanner.unread();
			return fDefaultToken;
		}
		
		((DVTBaseScanner)scanner).unreadChars(length);
		return Token.UNDEFINED;

	}

}
