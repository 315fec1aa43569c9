/*
 * Matches a VHDL attribute: an apostrophe, optional whitespace, then identifier characters,
 * checked against a keyword set. If there is no match, every character consumed is pushed back
 * through VhdlCodeScanner.
 */
package ro.evvono.vhdldt.ui.editor.rules;

import java.util.HashSet;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

import ro.evvono.vhdldt.ui.editor.VhdlCodeScanner;

public class VhdlAttributesRule implements IRule {

	private IToken token;
	/**
	 * Static, so words from every constructed instance collect in one set shared by all of them.
	 */
	private static HashSet<String> keywords = new HashSet<String>();
	private StringBuilder buffer = new StringBuilder();;

	public VhdlAttributesRule(String[] kwords, IToken token) {
		Assert.isNotNull(token);
		Assert.isNotNull(kwords);
		this.token = token;
		for (int i = 0; i < kwords.length; i++)
			keywords.add(kwords[i]);
	}

	public IToken evaluate(ICharacterScanner scanner) {
		int c,c1, initial_no=0;
		c = scanner.read();
		if ((char) c == '\'') {
			buffer.setLength(0);
			buffer.append((char) c);
			// allow white spaces after '
			while ((c1 = scanner.read()) != ICharacterScanner.EOF
					&& Character.isWhitespace((char) c1))
			{
				// Counted separately because skipped whitespace is never appended to the buffer
				// but must still be pushed back.
				initial_no++;
				continue;
			}
			c=c1;
			while (true) {
				buffer.append((char) c);
				c = scanner.read();
				if (c == ICharacterScanner.EOF)
					break;
				if (!Character.isJavaIdentifierPart((char) c))
					break;
			}
			scanner.unread();
			// Whitespace is dropped, so "' LENGTH" is looked up as "'length"; only lowercase
			// entries with a leading apostrophe can match.
			if (keywords.contains(buffer.toString().toLowerCase()))
				return (token);
			else {
				// VERY IMPORTANT: UNREAD CHARACTERS NOT TO LOSE THEM IF
				// rule is not matched
                                VhdlCodeScanner vscanner = (VhdlCodeScanner) scanner;
                                // The terminator was already unread, so this returns the scanner
                                // to just before the apostrophe.
                                vscanner.unreadChars(buffer.length() + initial_no);
			}
		} else
			scanner.unread();
		return Token.UNDEFINED;
	}
}
