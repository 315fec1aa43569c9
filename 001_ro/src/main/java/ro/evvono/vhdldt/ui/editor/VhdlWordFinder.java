/*
 * Finds the text region of a word or of a dotted expression around a caret offset, scanning
 * backwards from the offset for the start and forwards for the end with DVTCharacterScanner.
 * findWord keeps identifier characters and an apostrophe that follows one. findExpressionRegion
 * runs a small state machine over dots, whitespace, brackets and quotes. Both return Region(0, 0)
 * when no identifier touches the offset, and isKeyword checks text against the PrefConst keyword
 * and type lists.
 */
package ro.evvono.vhdldt.ui.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.ui.editor.DVTWordFinder;
import ro.evvono.vhdldt.ui.preferences.PrefConst;

public class VhdlWordFinder extends DVTWordFinder {

	private static VhdlWordFinder instance = null;
	
	public static VhdlWordFinder getInstance() {
		if (instance == null) {
			instance = new VhdlWordFinder();
		}
			return instance;
	}
	
	/**
	 * Passes forcePattern as false, so a word whose first character cannot start an identifier is
	 * rejected.
	 */
	@Override
	public IRegion findWord(IDocument document, int offset) {
		
		return findWord(document, offset, false);
	}

	/**
	 * For "f(a.b" with offset 5, the backward scan reads b, '.', a and stops at the unmatched '(',
	 * giving the region at offset 2 with length 3.
	 */
	public IRegion findExpressionRegion(IDocument document, int offset) {

		int start = -1;
		int end = -1;

		try {

			int pos = offset;

			if (pos < 0 || document.getLength() == 0)
				return new Region(0, 0);

			int ch = readChar(document, pos - 1);

			// trap the case when the double click is made just after the word
			if (!Character.isJavaIdentifierPart((char) ch)) {
				// The caret is just before an identifier, so pos moves one right and the backward
				// scan starts on the character right of the caret.
				ch = readChar(document, pos);
				if (!Character.isJavaIdentifierPart((char) ch))
					return new Region(0, 0);
				else
					pos = pos + 1;
			}

			DVTCharacterScanner scanner = new DVTCharacterScanner(20, document, Math.max(0,pos-1), false);
			EXPRESSION_STATE state = EXPRESSION_STATE.CODE;
			// Counts brackets closed but not yet reopened while reading backwards; while it is
			// above zero, characters that would otherwise end the expression are accepted.
			int bracketList = 0;

			// Check start: scan backwards until the expression ends
			outer: for (; pos > 0; pos--) {

				ch = scanner.read();
				switch (state) {
				case CODE:
					if ((char) ch == '"') {
						state = EXPRESSION_STATE.LITERAL_START;
					} else if ((char) ch == '.') {
						state = EXPRESSION_STATE.DOT;
					} else if ((((char) ch == '{') || ((char) ch == '[')
							|| ((char) ch == '(')) && bracketList == 0) {
						// An opening bracket with no closing partner seen ends the expression; pos
						// is not decremented, so start lands just after the bracket.
						break outer;
					} else if ((char) ch == '(' || (char) ch == '{'
							|| (char) ch == '[') {
						bracketList--;
					} else if ((char) ch == ')' || (char) ch == '}'
							|| (char) ch == ']') {
						bracketList++;
					} else if (Character.isWhitespace((char) ch)) {
						state = EXPRESSION_STATE.WS_CODE;
					} else if (Character.isJavaIdentifierPart((char) ch)
							|| (char) ch == '.' || (char) ch == '$') {
					} else if (bracketList == 0) {
						// Identifier characters fall through the empty branch above and keep
						// scanning; any other character outside brackets ends the expression.
						break outer;
					}
					break;
				case WS_CODE:
					// Whitespace with a dot further back keeps the expression going, so "a . b" is
					// taken whole.
					if ((char) ch == '.') {
						state = EXPRESSION_STATE.DOT;
					} else if (Character.isWhitespace((char) ch)) {
						state = EXPRESSION_STATE.WS_CODE;
						break;
					} else if (bracketList == 0) {
						break outer;
					}
					state = EXPRESSION_STATE.CODE;
					break;
				case DOT:
					if (Character.isWhitespace((char) ch)) {
						state = EXPRESSION_STATE.WS_DOT;
					} else if ((((char) ch == '{') || ((char) ch == '[')
							|| ((char) ch == '(')) && bracketList == 0) {
						break outer;
					}
					state = EXPRESSION_STATE.CODE;
					break;
				case WS_DOT:
					if ((((char) ch == '{') || ((char) ch == '[')
							|| ((char) ch == '(')) && bracketList == 0) {
						break outer;
					} else {
						state = EXPRESSION_STATE.CODE;
					}
					break;
				case LITERAL:
					// Quotes switch into literal states, so characters inside a quoted string do
					// not end the scan; a backslash next to a quote treats it as escaped.
					if ((char) ch == '"') {
						state = EXPRESSION_STATE.LITERAL_END;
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
				case LITERAL_START:
					if ((char) ch == '\\') {
						state = EXPRESSION_STATE.CODE;
					} else if ((char) ch == '"') {
						state = EXPRESSION_STATE.LITERAL_END;
					} else {
						state = EXPRESSION_STATE.LITERAL;
					}
					break;
				case SL_COMMENT:
				default:
					break;
				}
			}
			// The loop stops at pos 0 or on the stopping character without decrementing, so start
			// is just after that character.
			start = pos ;

			// Check end
			pos = offset;

			// The end is scanned forwards from the original offset, not from the adjusted pos.
			scanner = new DVTCharacterScanner(20, document, pos,true);
			while (ch != -1) {
				ch = scanner.read();
				if (!Character.isJavaIdentifierPart((char) ch) && ((char) ch) != '$')
					break;
				pos++;
			}

			end = pos;

		} catch (final Exception e) {
			// After a failure, start or end is still -1 and the method falls back to Region(0, 0).
			DVTLogger.INSTANCE.logError(e);
		}


		if (start > -1 && end > -1) {
			if (start == offset && end == offset)
				return new Region(offset, 0);
			return new Region(start, end - start);
		}
		return new Region(0, 0);

	}

	private enum EXPRESSION_STATE {
		SL_COMMENT, LITERAL, LITERAL_START, LITERAL_END, CODE, DOT, WS_CODE, WS_DOT
	}


	/**
	 * Reading backwards, an apostrophe counts as part of the word when the character before it is
	 * an identifier character, so "sig'length" is taken whole.
	 */
	@Override
	public IRegion findWord(IDocument document, int offset,  boolean forcePattern) {

		int start = -1;
		int end = -1;

		char ch;
		char ch1;

		int pos = offset;

		if (pos < 0 || document.getLength() == 0)
			return new Region(0, 0);

		ch = readChar(document, pos - 1);

		// trap the case when the double click is made just after the word
		if (!Character.isJavaIdentifierPart(ch)) {
			ch = readChar(document, pos);
			if (!Character.isJavaIdentifierPart(ch))
				return new Region(0, 0);
			else
				pos = pos + 1;
		}

		DVTCharacterScanner scanner = new DVTCharacterScanner(20, document, Math.max(0,pos-1), false);

		// Check start 
		while (pos >= 0) {

			ch = (char) scanner.read();
			ch1 = (char) scanner.read();

			scanner.unread();	// unread the last char because the scanner is already on ch -- then will continue to check ch1
			if (Character.isJavaIdentifierPart(ch)) {

				pos--;
				continue;
			}
			if ((ch == '\'') && Character.isJavaIdentifierPart(ch1)) {
				pos--;
				continue;
			}
			break;
		}
		// pos is now the word's first character; a word such as "12" gives Region(0, 0) unless
		// forcePattern is set or that character is an apostrophe.
		ch = readChar(document, pos);
			if (!Character.isJavaIdentifierStart(ch)) { // for enum type values like 'value that don't have ID as start
				if (ch != '\'' && !forcePattern)
					return new Region(0, 0);
			}
			start = pos;
		pos = offset;

		scanner = new DVTCharacterScanner(20, document, pos, true);
		while (ch != '\uffff') {
			ch = (char) scanner.read();
			if (!Character.isJavaIdentifierPart(ch))
				break;
			pos++;
		}
		end = pos;

		if (start > -1 && end > -1) {
			if (start == offset && end == offset)
				return new Region(offset, 0);
			return new Region(start, end - start);
		}
		return new Region(0, 0);

	}

	/**
	 * Any failure reading the region, such as an offset outside the document, yields false instead
	 * of an exception.
	 */
	public boolean isKeywordRegion(IDocument document, IRegion region) {
		try {
			String word = document.get(region.getOffset(),
					region.getLength());
			return isKeyword(word);
		} catch (Exception ex) {
			return false;
		}
	}

	public boolean isKeyword(String word) {

		String[][] list = { 
				PrefConst.getKeywords(), PrefConst.getKeywords2008(), PrefConst.getTypes()
		};

		// The word is lowercased before each comparison, so only lowercase list entries can match;
		// the first match in any of the three lists returns true.
		for (int i = 0; i < list.length; i++)
			for (int j = 0; j < list[i].length; j++)
				if (list[i][j].equals(word.toLowerCase()))
					return true;

		return false;
	}
}
