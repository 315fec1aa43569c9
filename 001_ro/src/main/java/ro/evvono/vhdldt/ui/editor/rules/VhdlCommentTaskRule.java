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
	 * A null is passed to the superclass for the task list, so tasks, caseSensitive and wordBuffer
	 * come from CommentTaskRule.
	 */
	public VhdlCommentTaskRule(IToken token, boolean enabled)
	{
		super(token, null ,enabled);
	}	
	
	
	public IToken matchTask(VhdlCommentScanner scanner, boolean enabled){
		int c= scanner.read();
		if (Character.isJavaIdentifierPart((char)c) || c=='@') {
			wordBuffer.setLength(0);
			while (true) {
				wordBuffer.append((char)c);
				c= scanner.read();
				if (c=='_' || c=='@') continue;
				if (c==ICharacterScanner.EOF || !Character.isJavaIdentifierPart((char)c)) break;
			}
			scanner.unread();
			String buffer=wordBuffer.toString();
			if (caseSensitive && tasks.contains(buffer)) return token;
			// In case-insensitive mode only the word is lowercased, so the task entries are
			// expected in lowercase.
			if (!caseSensitive && tasks.contains(buffer.toLowerCase())) return token;
			// Puts back every character of the word, since the unread above only returned the
			// terminator.
			scanner.unreadChars(wordBuffer.length()); //did not find the sequence - push the value read back to the buffer					
		} else scanner.unread();
		return Token.UNDEFINED;
	}
	
	public IToken evaluate(ICharacterScanner scanner ){
			// The cast requires this rule to run only from VhdlCommentScanner.
			return matchTask((VhdlCommentScanner)scanner, enabled);
	}
	}
