package ro.evvono.vhdldt.ui.editor.rules;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class PslMlCommentRule implements IRule {

	private IToken token;

	public PslMlCommentRule(IToken token) {
		Assert.isNotNull(token);
		this.token = token;
	}

	public IToken evaluate(ICharacterScanner scanner) {
        
		int  c;
		c = scanner.read();
		if ((char) c == '/') {
			c = scanner.read();
			if ((char) c == '*')
			{
				// read up to the closing */ or the end of input
				while (true) {
					c=scanner.read();
					if ((char) c=='*')
					{
						c=scanner.read();
						if ((char) c=='/')
						{
							break;
						}else{
							scanner.unread();
						}
					}
					if (c == ICharacterScanner.EOF)
						break;					
				}
				return token;
			}
			else
			{
				scanner.unread();
			}
		}
		// Undoes the first read; together with the unread above, both characters are returned when
		// '/' is not followed by '*'.
		scanner.unread();
		return Token.UNDEFINED;
	}

}
