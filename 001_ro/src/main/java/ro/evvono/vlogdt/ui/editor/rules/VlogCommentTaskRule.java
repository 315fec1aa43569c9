package ro.evvono.vlogdt.ui.editor.rules;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.swt.SWT;

import ro.evvono.dvt.ui.editor.DVTFoldingPosition;
import ro.evvono.dvt.ui.editor.rules.CommentTaskRule;
import ro.evvono.vlogdt.ui.editor.VlogCommentScanner;

public class VlogCommentTaskRule extends CommentTaskRule {

	/**
	 * Creates a new java comment rule with the given token to be returned for
	 * Vlog tasks.
	 *
	 * @param taskTagToken the token to be returned for Vlog tasks
	 */
	public VlogCommentTaskRule(IToken taskTagToken, IToken pragmaToken, boolean enable) {
		super(taskTagToken, pragmaToken, enable);
	}

	public IToken evaluate(VlogCommentScanner scanner, boolean enable) {
		int c= scanner.read();
		// The first character is already consumed, so subtracting one gives the word's start
		// offset. For example, a word at 10 leaves the offset at 11, and 11 - 1 = 10.
		int macroExpandOffset = scanner.getOffset() - 1;
		if (Character.isJavaIdentifierPart((char) c) || c == '@') {

			fBuffer.setLength(0);
			do {
				fBuffer.append((char) c);
				c= scanner.read();
			} while (c != ICharacterScanner.EOF
					&& (Character.isJavaIdentifierPart((char) c) || c == '_' || c == '@'));
			// Pushes back the character that ended the loop so it is left for the next rule.
			scanner.unread();

			String bufferString = fBuffer.toString();
			String wordLower = bufferString.toLowerCase();

			if (bufferString.equals("@DVT_EXPAND_MACRO_INLINE_START")) {
				addPosition(scanner.getDocument(), DVTFoldingPosition.Type.MACRO_EXPANSION,
						DVTFoldingPosition.SubType.START, macroExpandOffset, fBuffer.length());
				return fPragmaToken;
			} else if (bufferString.equals("@DVT_EXPAND_MACRO_INLINE_ORIGINAL")) {
				addPosition(scanner.getDocument(), DVTFoldingPosition.Type.MACRO_EXPANSION,
						DVTFoldingPosition.SubType.ORIGINAL, macroExpandOffset, fBuffer.length());
				return fPragmaToken;
			} else if (bufferString.equals("@DVT_EXPAND_MACRO_INLINE_END")) {
				addPosition(scanner.getDocument(), DVTFoldingPosition.Type.MACRO_EXPANSION,
						DVTFoldingPosition.SubType.END, macroExpandOffset, fBuffer.length());
				return fPragmaToken;
			} else if (bufferString.equals("@DVT_LINTER_WAIVER_START")
					|| bufferString.equals("@DVT_LINTER_WAIVER_END")) {

				do {
					c= scanner.read();
				} while (c != ICharacterScanner.EOF && c != SWT.CR && c != SWT.LF);
				scanner.unread();

				return fPragmaToken;
			} else if (bufferString.equals("@DVT_LINTER_WAIVER")) {
				do {
					c= scanner.read();
				} while (c != ICharacterScanner.EOF && c != SWT.CR && c != SWT.LF);
				scanner.unread();

				return fPragmaToken;
			} else {
				if (fCaseSensitive && fWords.contains(bufferString))
					return fDefaultToken;

				// Without case sensitivity, only the lowercased word is looked up.
				if (!fCaseSensitive && fWords.contains(wordLower))
					return fDefaultToken;
			}

			// Rewinds the whole word so the scanner is back where this rule started and other
			// rules can try.
			scanner.unreadChars(fBuffer.length());
			return Token.UNDEFINED;
		}

		scanner.unread();
		return Token.UNDEFINED;

	}

	@Override
	public IToken evaluate(ICharacterScanner scanner){
		// Any scanner that is not a VlogCommentScanner throws ClassCastException here.
		return evaluate((VlogCommentScanner)scanner, fEnable);
	}

}
