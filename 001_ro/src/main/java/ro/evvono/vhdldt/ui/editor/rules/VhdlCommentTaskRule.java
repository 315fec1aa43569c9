package ro.evvono.vhdldt.ui.editor.rules;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

import ro.evvono.dvt.ui.editor.rules.CommentTaskRule;
import ro.evvono.vhdldt.ui.editor.VhdlCommentScanner;

/*
 * Overrides super checking to use its own matchTask 
 */

public class VhdlCommentTaskRule extends CommentTaskRule{

	/**
	 * A null is passed to the superclass for the pragma token, so fWords, fCaseSensitive and fBuffer
	 * come from CommentTaskRule.
	 */
	public VhdlCommentTaskRule(IToken token, boolean enabled)
	{
		super(token, null ,enabled);
	}	
	
	
	public IToken matchTask(VhdlCommentScanner scanner, boolean enabled){
		int c= scanner.read();
		if (Character.isJavaIdentifierPart((char)c) || c=='@') {
			fBuffer.setLength(0);
			while (true) {
				fBuffer.append((char)c);
				c= scanner.read();
				if (c=='_' || c=='@') continue;
				if (c==ICharacterScanner.EOF || !Character.isJavaIdentifierPart((char)c)) break;
			}
			scanner.unread();
			String buffer=fBuffer.toString();
			if (fCaseSensitive && fWords.contains(buffer)) return fDefaultToken;
			// In case-insensitive mode only the word is lowercased, so the task entries are
			// expected in lowercase.
			if (!fCaseSensitive && fWords.contains(buffer.toLowerCase())) return fDefaultToken;
			// Puts back every character of the word, since the unread above only returned the
			// terminator.
			scanner.unreadChars(fBuffer.length()); //did not find the sequence - push the value read back to the buffer					
		} else scanner.unread();
		return Token.UNDEFINED;
	}
	
	public IToken evaluate(ICharacterScanner scanner ){
			// The cast requires this rule to run only from VhdlCommentScanner.
			return matchTask((VhdlCommentScanner)scanner, fEnable);
	}
	}
