package ro.evvono.msdldt.ui.editor.rules;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

import ro.evvono.dvt.ui.editor.rules.CommentTaskRule;
import ro.evvono.msdldt.ui.editor.MSDLCommentScanner;

/**
 * Rule used to parse tasks in comments for MSDL language
 */
public class MSDLCommentTaskRule extends CommentTaskRule {

	/**
	 *
	 * @param taskTagToken : default token on success
	 * @param enable : if true, evaluation is done. Only used as a flag
	 */
	public MSDLCommentTaskRule(IToken taskTagToken, boolean enable) {
		super(taskTagToken, null, enable);
	}

	/**
	 * Evaluates the rule
	 *
	 * @param scanner : scanner used to parse the document
	 * @param enable : not used
	 * @return the evaluated token
	 */
	public IToken evaluate(MSDLCommentScanner scanner, boolean enable) {
		int c = scanner.read();
		// Identifier characters and "@" may begin a task tag; anything else is pushed back and
		// rejected.
		if (Character.isJavaIdentifierPart((char) c) || c == '@') {
			fBuffer.setLength(0);
			do {
				fBuffer.append((char) c);
				c = scanner.read();
			} while (c != ICharacterScanner.EOF
					&& (Character.isJavaIdentifierPart((char) c) || c == '_' || c == '@'));
			// Pushes back the one character read past the word.
			scanner.unread();
			String text = fBuffer.toString();
			if (fCaseSensitive && fWords.contains(text)) {
				return fDefaultToken;
			}
			// Case-insensitive matching compares the lower-cased word, so the stored words are
			// looked up in lower case.
			if (!fCaseSensitive && fWords.contains(text.toLowerCase())) {
				return fDefaultToken;
			}
			// On no match, every consumed character is pushed back so other rules see the same
			// input.
			scanner.unreadChars(fBuffer.length());
			return Token.UNDEFINED;
		} else {
			scanner.unread();
			return Token.UNDEFINED;
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.jface.text.rules.IRule#evaluate(org.eclipse.jface.text.rules.
	 * ICharacterScanner)
	 */
	public IToken evaluate(ICharacterScanner scanner) {
		return evaluate((MSDLCommentScanner) scanner, fEnable);
	}
}
