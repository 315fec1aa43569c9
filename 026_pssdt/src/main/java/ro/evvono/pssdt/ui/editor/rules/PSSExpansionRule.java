package ro.evvono.pssdt.ui.editor.rules;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Rule used to highlight PSS triple-quoted strings with {{ }} expansions (target templates)
 * Ex: " " " this is a string with expansions " " "
 */
public class PSSExpansionRule implements IRule {
	/**
	 * Returned for the string text from an opening """ or a closing }} up to the next {{ or """.
	 */
	private IToken fDefaultTokenString;

	/**
	 * @param tokenString : the token used to highlight recognized ce macro
	 */
	public PSSExpansionRule(IToken tokenString) {
		// A null token is rejected here rather than being returned later on a match.
		Assert.isNotNull(tokenString);
		fDefaultTokenString = tokenString;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.jface.text.rules.IRule#evaluate(org.eclipse.jface.text.rules.
	 * ICharacterScanner)
	 */
	public IToken evaluate(ICharacterScanner scanner) {
		try {
			int c = scanner.read();
			// try to read the opening of string
			if ((char) c == '"') {
				int c1 = scanner.read();
				int c2 = scanner.read();
				// Two characters beyond the first quote are consumed; on no match all three are
				// pushed back.
				if ((char) c1 == '"' && (char) c2 == '"') {
					// """
				} else {
					scanner.unread();
					scanner.unread();
					scanner.unread();
					return Token.UNDEFINED;
				}
			} else if ((char) c == '}') {
				int c1 = scanner.read();
				if ((char) c1 == '}') {
					// }}
				} else {
					// Pushes back both the '}' and the character after it.
					scanner.unread();
					scanner.unread();
					return Token.UNDEFINED;
				}
			} else {
				scanner.unread();
				return Token.UNDEFINED;
			}
			// Scans until a closing """, a "{{" opening an expansion, or the end of the document.
			do {
				c = scanner.read();
				if (c == ICharacterScanner.EOF) {
					break;
				} else if ((char) c == '"') {
					// Is the string ending?
					int c1 = scanner.read();
					int c2 = scanner.read();
					if ((char) c1 == '"' && (char) c2 == '"') {
						// End of the string
						return fDefaultTokenString;
					} else {
						// Not end of the string, need to unread them
						scanner.unread();
						// Pushes back the two lookahead characters so the loop resumes just after
						// the single quote.
						scanner.unread();
					}
				} else if ((char) c == '{') {
					// A "{{" ends the highlighted part with both braces consumed; a single '{'
					// stays part of the string.
					int c1 = scanner.read();
					if ((char) c1 == '{') {
						// End of the string
						return fDefaultTokenString;
					} else {
						// Not end of the string, need to unread
						scanner.unread();
					}
				}
			} while (c != ICharacterScanner.EOF);
			// We need one back.
			scanner.unread();
			// An unterminated string is highlighted up to the end of the document.
			return fDefaultTokenString;
		} catch (Exception exc) {
			// Any exception from the scanner gives no match.
			return Token.UNDEFINED;
		}
	}
}
