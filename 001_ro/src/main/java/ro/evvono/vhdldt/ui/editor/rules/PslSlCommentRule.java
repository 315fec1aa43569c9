package ro.evvono.vhdldt.ui.editor.rules;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

import ro.evvono.vhdldt.ui.editor.VhdlCodeScanner;

// detects PSL single-line comments beginning with -- psl
// this rule uses the VhdlCodeScanner and NOT the VhdlCommentScanner
public class PslSlCommentRule implements IRule {

	private IToken token;

	public PslSlCommentRule(IToken token) {
		Assert.isNotNull(token);
		this.token = token;
	}

	/**
	 * Two outcomes return the token: -- as the first non-blank text of a line, followed by
	 * optional blanks and psl, and -- after other text, consumed to the end of the line.
	 */
	public IToken evaluate(ICharacterScanner scanner) {
        int  c;
		c = scanner.read();
        // The cast requires this rule to run only from VhdlCodeScanner; cur_offset is taken after
        // the first read.
        VhdlCodeScanner vscanner_local = (VhdlCodeScanner)scanner;
        IDocument doc = vscanner_local.getDocument();
        int cur_offset = vscanner_local. getCurrentOffset();
        int line, previous_offset,line_offset;
        String line_text;
        
		if ((char) c == '-') {
			c = scanner.read();
			if ((char) c == '-') {
				try {
					// get current line, from the beginning up to current position
					line=doc.getLineOfOffset(cur_offset-1);
					line_offset=doc.getLineInformation(line).getOffset();
					//Compute the previous offset size
					previous_offset=(cur_offset-1)-line_offset;
					line_text=doc.get(line_offset,previous_offset);
					// only white spaces before --: look for the psl keyword
					if (line_text.trim().length() == 0) {
						// allow white spaces after --
						do {
							c=scanner.read();
						} while (c != ICharacterScanner.EOF && Character.isWhitespace((char)c));
						if ((char)c=='p') {
							c=scanner.read();
							if ((char)c=='s') {
								c=scanner.read();
								if ((char)c=='l') {
									return token;
								}
							}
						}
						// Any other word after a leading -- still returns the token with only the
						// last read character put back, so the earlier characters stay consumed.
						scanner.unread();
						return token;
					}
				} catch (Exception e) {
					// if exception is produced here we tried to read a
					// non-existent line
					return Token.UNDEFINED;
				}
				// -- follows other text: the rest of the line is a comment
				while (true) {
					// neglect everything after -- up to enter key
					c=scanner.read();
					// The line break itself is consumed into the comment token.
					if ((char)c=='\r' || (char)c=='\n' || (c == ICharacterScanner.EOF)){
						break;
				    }
				}
				return token;
			} else {
				scanner.unread();
			}
		}
		// Reached for a single '-' or after the inner unread, leaving the scanner at its start.
		scanner.unread();
		return Token.UNDEFINED;
	}

}
