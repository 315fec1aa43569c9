package ro.evvono.msdldt.ui.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.rules.ICharacterScanner;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.ui.editor.DVTWordFinder;
import ro.evvono.msdldt.ui.preferences.PrefConst;

/**
 * Finds word or expression at given offset in a MSDL editor document.
 * 
 * 
 */
public class MSDLWordFinder extends DVTWordFinder {

	/**
	 * Single shared instance created lazily by getDefault(); the check-then-create step has no
	 * synchronization.
	 */
	private static MSDLWordFinder fMSDLWordFinder;

	private enum EXPRESSION_STATE {
		SL_COMMENT, LITERAL, LITERAL_START, LITERAL_END, CODE, DOT, WS_CODE, WS_DOT
	}

	/**
	 * Returns the shared finder, creating it on first call.
	 */
	public static MSDLWordFinder getDefault() {
		if (fMSDLWordFinder == null) {
			fMSDLWordFinder = new MSDLWordFinder();
		}
		return fMSDLWordFinder;
	}

	/**
	 * Returns true if the region's text content is a keyword in the MSDL
	 * grammar
	 * 
	 * @param document
	 * @param region
	 * @return
	 */
	public boolean isKeyWord(IDocument document, IRegion region) {
		try {
			String word = document.get(region.getOffset(),
					region.getLength());
			
			// Keywords are checked first, then types; the first exact, case-sensitive match
			// returns true.
			final String[] words = PrefConst.getMSDLKeywords();
			for (int i = 0; i < words.length; i++) {
				if (words[i].equals(word))
					return true;
			}

			// search for types too.
			final String[] words2 = PrefConst.getMSDLTypes();			
			for (int i = 0; i < words2.length; i++) {
				if (words2[i].equals(word))
					return true;
			}
			
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	public IRegion getWordAtOffset(IDocument document, int offset) {
		return getWordAtOffset(document, offset, false);
	}

	/**
	 * Returns the region of a dotted expression ending at the word around offset, or an empty (0,
	 * 0) region when none is found or an error occurs.
	 */
	public IRegion getExpressionAtOffset(IDocument document, int offset) {
		int negativeOffset = -1;// negativeOffset used to know from where does
								// expression start
		int positiveOffset = -1;// positiveOffset used to know from where does
								// expression stop

		try {
			int anchor = offset;
			// check if we have non-identifier at line end
			if (anchor < 0 || document.getLength() == 0)
				return new Region(0, 0);
			// The caret usually sits just after the word; if the character before it is not an
			// identifier part, the character at offset is tried instead, and anchor moves one step
			// right so the backward scan starts on it.
			int ch = getChar(document, anchor - 1);
			if (!Character.isJavaIdentifierPart(ch)) {
				ch = getChar(document, anchor);
				if (!Character.isJavaIdentifierPart(ch))
					return new Region(0, 0);

				anchor++;
			}

			// remember if last processed character is a code piece: word, or
			// ".", or "(",
			// or "{" or "["; used to determine ( / [ / { markers as begin
			// characters - it will tell if the processed character is a begin
			// character for the expression
			EXPRESSION_STATE state = EXPRESSION_STATE.CODE;

			// find previous word fragment, if any
			int nested = 0;
			// The scanner reads backwards from the character before anchor; anchor is decremented
			// once per accepted character, so it ends on the first character of the expression.
			DVTCharacterScanner scanner = new DVTCharacterScanner(
					20, document,
					Math.max(0, anchor - 1), false);
			// Scanning from right to left, a closing bracket raises nested and an opening one
			// lowers it, so "a(b).c" is taken whole, while an unmatched opening bracket at nested
			// 0 ends the expression.
			scan: while (anchor > 0) {
				ch = scanner.read();
				switch (state) {
				case SL_COMMENT:
					break;
				// Seen from the right, a quote just read in a literal may be an escaped or doubled
				// quote, so the next character decides whether the literal really ended.
				case LITERAL_START:
					if ((char) ch == '\\') {
						state = EXPRESSION_STATE.CODE;
					} else if ((char) ch == '"') {
						state = EXPRESSION_STATE.LITERAL_END;
					} else {
						state = EXPRESSION_STATE.LITERAL;
					}
					break;
				case LITERAL_END:
					if ((char) ch == '\\') {
						state = EXPRESSION_STATE.LITERAL;
					} else if ((char) ch == '"') {
						state = EXPRESSION_STATE.LITERAL_START;
					} else {
						state = EXPRESSION_STATE.CODE;
					}
					break;
				case LITERAL:
					if ((char) ch == '"') {
						state = EXPRESSION_STATE.LITERAL_END;
					}
					break;
				case CODE:
					if ((char) ch == '"') {
						state = EXPRESSION_STATE.LITERAL_START;
					} else if ((char) ch == '.') {
						state = EXPRESSION_STATE.DOT;
					} else if (((char) ch == '{' || (char) ch == '[' || (char) ch == '(')
							&& nested == 0) {
						// stop without decrementing 'anchor'
						break scan;
					} else if ((char) ch == '(' || (char) ch == '{'
							|| (char) ch == '[') {
						nested--;
					} else if ((char) ch == ')' || (char) ch == '}'
							|| (char) ch == ']') {
						nested++;
					} else if (Character.isWhitespace((char) ch)) {
						state = EXPRESSION_STATE.WS_CODE;
					} else if (!Character.isJavaIdentifierPart((char) ch)
							&& (char) ch != '.' && (char) ch != '$'
							&& nested == 0) {
						// stop without decrementing 'anchor'
						break scan;
					}
					break;
				// Whitespace after a dot (reading leftwards) is allowed, so "a . b" stays one
				// expression.
				case DOT:
					if (Character.isWhitespace((char) ch)) {
						state = EXPRESSION_STATE.WS_DOT;
					} else if (((char) ch == '{' || (char) ch == '['
							|| (char) ch == '(')
							&& nested == 0) {
						// stop without decrementing 'anchor'
						break scan;
					}
					state = EXPRESSION_STATE.CODE;
					break;
				case WS_DOT:
					if (((char) ch == '{' || (char) ch == '[' || (char) ch == '(')
							&& nested == 0) {
						// stop without decrementing 'anchor'
						break scan;
					} else {
						state = EXPRESSION_STATE.CODE;
					}
					break;
				// Whitespace between two words at nested 0 ends the expression; the caller gets
				// only the right-hand part.
				case WS_CODE:
					if ((char) ch == '.') {
						state = EXPRESSION_STATE.DOT;
					} else if (Character.isWhitespace((char) ch)) {
						state = EXPRESSION_STATE.WS_CODE;
					} else if (nested == 0) {
						// stop without decrementing 'anchor'
						break scan;
					}
					state = EXPRESSION_STATE.CODE;
					break;
				}
				anchor--;
			}
			negativeOffset = anchor;// we got the first character of MSDL
									// expression

			anchor = offset;
			// search forward until non word character
			scanner = new DVTCharacterScanner(
					20, document,
					anchor, true);
			// The forward scan only extends across identifier characters and '$', so the
			// expression ends at the end of the word under the caret; nothing after a dot is
			// included.
			while (ch != ICharacterScanner.EOF) {
				ch = scanner.read();
				// if it is a normal char that can continue an expression or
				// it's a macro marker
				if (Character.isJavaIdentifierPart((char) ch)
						|| (char) ch == '$') {
					anchor++;
				} else {
					break;
				}
			}
			positiveOffset = anchor;// we got the last character of MSDL
									// expression
			
			if (negativeOffset > -1 && positiveOffset > -1) {
				// An empty region at offset means the caret touches no expression characters on
				// either side.
				if (negativeOffset == offset && positiveOffset == offset)
					return new Region(offset, 0);

				return new Region(negativeOffset, positiveOffset
						- negativeOffset);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return new Region(0, 0);
	}

	// TODO avoid copy/paste, use getExpressionAtOffset instead
	public IRegion getWordAtOffset(IDocument document, int offset,
			boolean enableNumerics) {
		int wordOffset = -1;
		int wordLength = -1;
		int anchor = offset;
		// check if we have non-identifier at line end
		if (anchor < 0 || document.getLength() == 0)
			return new Region(0, 0);

		// normally context is expected to be located before anchor point, but
		// user
		// may sit on parentheses when pressing CTRL
		char ch = getChar(document, anchor - 1);
		if (!Character.isJavaIdentifierPart(ch) && ch != '~') {
			ch = getChar(document, anchor);
			if (!Character.isJavaIdentifierPart(ch) && ch != '~')
				return new Region(0, 0);

			anchor++;
		}

		// find previous word fragment, if any
		DVTCharacterScanner scanner = new DVTCharacterScanner(
				20, document,
				Math.max(0, anchor - 1), false);
		// Unlike the expression scan, this loop may take anchor to -1 when the word starts at
		// document offset 0.
		while (anchor >= 0) {
			ch = (char) scanner.read();
			// The extra read and unread leave the scanner one character further back, which keeps
			// the backward read position in step with anchor.
			scanner.read();
			scanner.unread();
			if (!Character.isJavaIdentifierPart(ch) && ch != '~')
				break;

			anchor--;
		}

		ch = getChar(document, anchor);
		if (!Character.isJavaIdentifierStart(ch) && ch != '~'
				&& !enableNumerics)
			return new Region(0, 0);

		wordOffset = anchor;
		anchor = offset;
		// search forward until non word character
		scanner = new DVTCharacterScanner(
				20, document, anchor,
				true);
		while (ch != '\uffff') {
			ch = (char) scanner.read();
			if (Character.isJavaIdentifierPart(ch) || ch == '~') {
				anchor++;
			} else {
				break;
			}
		}

		// Holds the end offset, not a length; the region length is wordLength - wordOffset.
		wordLength = anchor;

		if (wordOffset > -1 && wordLength > -1) {
			if (wordOffset == offset && wordLength == offset)
				return new Region(offset, 0);

			return new Region(wordOffset, wordLength - wordOffset);
		}

		return new Region(0, 0);
	}

}
