package ro.evvono.edt.base.ui.editor.rules;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

import ro.evvono.dvt.ui.editor.DVTBaseScanner;

/**
 * Detects closing tag for a template construct.
 * 
 */
public class ECloseRule implements IRule {

	/** The container closing token */
	private IToken closeToken;
	/** Number of characters read by the current match */
	private int consumed = 0;

	/**
	 * Creates a new rule instance.
	 * 
	 * @param closeToken closing token
	 */
	public ECloseRule(IToken closeToken) {
		Assert.isNotNull(closeToken);
		Assert.isTrue(!closeToken.isUndefined());

		this.closeToken = closeToken;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.text.rules.IRule#evaluate(org.eclipse.jface.text.rules.ICharacterScanner)
	 */
	@Override
	public IToken evaluate(ICharacterScanner scanner) {
		return matchClose((DVTBaseScanner) scanner);
	}

	/**
	 * Matches the container closing tag.
	 * 
	 * @param scanner document scanner
	 * @return closing token if found, undefined otherwise
	 */
	private IToken matchClose(DVTBaseScanner scanner) {

		// Reset on every call so that rewind undoes only the characters read by this match.
		consumed = 0;
		int index = scanner.read();
		if (index != -1) {
			consumed++;
			char c = (char) index;
			if (c == '\'') {
				index = scanner.read();
				consumed++;
				c = (char) index;
				if (c == '>') {
					// The marker is only accepted when the scanner reports column 2 after reading
					// both characters.
					if (scanner.getColumn() == 2) {
						return closeToken;
					} else {
						scanner.unreadChars(consumed);
						return Token.UNDEFINED;
					}
				} else {
					scanner.unreadChars(consumed);
					return Token.UNDEFINED;
				}
			} else {
				scanner.unreadChars(consumed);
				return Token.UNDEFINED;
			}
		} else {
			// At EOF nothing was consumed, but read still advanced the scanner, so a single unread
			// restores its position.
			scanner.unread();
			return Token.UNDEFINED;
		}

	}
}
