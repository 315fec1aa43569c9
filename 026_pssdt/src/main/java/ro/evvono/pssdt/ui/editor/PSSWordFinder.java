package ro.evvono.pssdt.ui.editor;

import java.text.CharacterIterator;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.ui.editor.DVTWordFinder;
import ro.evvono.pssdt.ui.preferences.PrefConst;

/**
 * Util API related to {@code IDocument}. Basic methods are provided for parsing
 * a document and extraction of identifiers and literals. Use the
 * {@link #getDefault()} method to get the shared instance of it.
 */
public class PSSWordFinder  extends DVTWordFinder {

	/**special finder for PSS*/
	private static PSSWordFinder fPSSWordFinder;

	/**
	 * Returns a default instance of {@code DVTWordFinder} class.
	 * 
	 * @return default instance of {@code DVTWordFinder} class.
	 */
	public static PSSWordFinder getDefault() {		
		// Created on first call and kept for the life of the class; the check is not synchronized,
		// so two threads racing here could each build an instance.
		if (fPSSWordFinder == null) {
			fPSSWordFinder = new PSSWordFinder();
		}
		return fPSSWordFinder;
	}

	/**
	 * Returns true if the region extracted from the specified document 
	 * at the region specified is a keyword. 
	 * 
	 * @param document The current Document
	 * @param region Given region
	 * 
	 * @return true, if the specified region contains a PSS keyword or type
	 */
	public boolean isKeyWord(IDocument document, IRegion region) {
		try {
			String word = document.get(region.getOffset(), region.getLength());

			// Keywords are checked before types; either list matching is enough, and the match is
			// exact and case-sensitive.
			String[] words = PrefConst.getPSSKeywords();
			for (int i = 0; i < words.length; i++) {
				if (words[i].equals(word)) {
					return true;
				}
			}

			words = PrefConst.getPSSTypes();
			for (int i = 0; i < words.length; i++) {
				if (words[i].equals(word)) {
					return true;
				}
			}

		}
		catch (Exception e) {
			// Any failure reading the region, such as an offset outside the document, counts as
			// "not a keyword" rather than propagating.
			return false;
		}
		return false;
	}

	/**
	 * Get Word region at the offset given in the document
	 * 
	 * @param document
	 * @param offset
	 * @return IRegion with word offset/length
	 */
	public IRegion getWordAtOffset(IDocument document, int offset) {
		return getWordAtOffset(document, offset, false);
	}

	/**
	 * States of the backward scan in getExpressionAtOffset; the LITERAL states track progress
	 * through a double-quoted string read right to left.
	 */
	private enum EXPRESSION_STATE {
		SL_COMMENT, LITERAL, LITERAL_START, LITERAL_END, CODE, DOT, WS_CODE, WS_DOT;
	}

	/**
	 * Searches dot expressions from a given position. Will retrieve complex
	 * expressions that contain dot ('.') or an array access expression
	 * [identifier] [ '[' nested-expression ']' ]+. Nested bracket pairs are
	 * counted and double quoted string literals are skipped while scanning
	 * backwards. If it starts with an identifier, method extends to right for
	 * any possible matches.
	 * 
	 * @param document
	 * @param offset
	 * @return IRegion with word offset/length
	 */
	public IRegion getExpressionAtOffset(IDocument document, int offset) {
		int start = -1;
		int end = -1;

		try {
			int pos = offset;

			// A negative offset or an empty document yields the empty region at 0 instead of
			// reading out of range.
			if (pos < 0 || document.getLength() == 0) {
				return new Region(0, 0);
			}
			// The cursor may sit just after a word or at its first character; the previous
			// character is tried first, then the one at the offset, and pos moves one right so the
			// backward scan begins on that character.
			int ch = getChar(document, pos -1); // character before the offset

				if (!Character.isJavaIdentifierPart((char) ch)) {
					ch = getChar(document, pos); // character at the offset
					if (!Character.isJavaIdentifierPart((char) ch)) {
						return new Region(0, 0);
					}
					else {
						pos++;
					}
				}

			DVTCharacterScanner scanner = new DVTCharacterScanner(20, document, Math.max(0, pos -1), false);
			EXPRESSION_STATE state = EXPRESSION_STATE.CODE;
			// Counts unmatched closing brackets seen while scanning backwards; an opening bracket
			// met when this is zero ends the expression, so "a[b].c" is taken whole but "f(a.b"
			// stops at the parenthesis.
			int nested = 0;
			// Position just after the most recent whitespace run met while in CODE.
			int wsStart = pos;
			// look backwards
			SCAN:
				while ( pos > 0) {
					ch = scanner.read();
					switch (state) {
					case LITERAL:
						// Reached start of Literal
						if ((char)ch == '"') {
							state = EXPRESSION_STATE.LITERAL_END;
						}
						break;
					case LITERAL_START:
						/**
						 * example:
						 * 		" int array[){]" (escaped char) "  "
						 */
						if ((char)ch == '\\') {
							// A backslash before the quote means the quote was escaped, so
							// scanning resumes as code.
							state = EXPRESSION_STATE.CODE;
						}
						else if ((char)ch == '"') {
							state = EXPRESSION_STATE.LITERAL_END; // we have an "empty" literal. Should not occur in an expression.
						}
						else {
							state = EXPRESSION_STATE.LITERAL;
						}
						break;						
					case LITERAL_END:
						/**
						 * example:
						 * 		"int" (escaped char) " "
						 */
						if ((char)ch == '\\') {
							state = EXPRESSION_STATE.LITERAL;
						}
						else if ((char)ch == '"') {
							//  reset and back searching
							state = EXPRESSION_STATE.LITERAL_START; 
						}
						else {
							state = EXPRESSION_STATE.CODE;
						}
						break;
					case CODE:
						/**
						 * example:
						 * 		" int array[){]" (escaped char) "  "
						 */
						if ((char)ch == '"') {
							state = EXPRESSION_STATE.LITERAL_START;
						}
						else if ((char)ch == '.') {
							state = EXPRESSION_STATE.DOT;
						}
						else if (((char)ch == '{' || (char)ch == '[' || (char)ch == '(') && nested == 0) {
							break SCAN;
						}
						else if ((char)ch == '(' || (char)ch == '{' || (char)ch == '[') {
							nested--;
						}
						else if ((char)ch == ')' || (char)ch == '}' || (char)ch == ']') {
							nested++;
						}
						else if (Character.isWhitespace((char)ch)) {
							wsStart = pos;
							state = EXPRESSION_STATE.WS_CODE;
						}
						else if ((Character.isJavaIdentifierPart((char)ch) || (char)ch == '.' || (char)ch == '$') || nested != 0) {
							// still inside the expression
						}
						else {
							// reached end
							break SCAN;
						}
						break;
					case DOT:
						if (Character.isWhitespace((char)ch)) {
							state = EXPRESSION_STATE.WS_DOT;
						}
						else if (((char)ch == '{' || (char)ch == '[' || (char)ch == '(') && nested == 0) {
							break SCAN;
						}
						// Any non-bracket character after a dot, including whitespace, returns to
						// CODE, so "a . b" still joins across the dot.
						state = EXPRESSION_STATE.CODE;
						break;
					case WS_CODE:
						if ((char)ch == '.') {
							state = EXPRESSION_STATE.DOT;
						}
						else if (Character.isWhitespace((char)ch)) {
							state = EXPRESSION_STATE.WS_CODE;
							break;
						}
						else if (nested == 0) {
							// Whitespace not followed by a dot ends the expression at nesting
							// level zero, so "x y" yields only "y".
							pos = wsStart;
							break SCAN;
						}
						state = EXPRESSION_STATE.CODE;
						break;
					case WS_DOT:
						if (((char)ch == '{' || (char)ch == '[' || (char)ch == '(') && nested == 0) {
							break SCAN;
						}
						state = EXPRESSION_STATE.CODE;
						break;
					default:
						break;
					}

					pos--;
				}
			//start found but it is at least one char before start
			//so we'll check again from start, until end from start
			start = pos;
			pos = offset;
			// The forward scan starts at the original offset and only extends over identifier
			// characters, so the region never reaches past the word under the cursor.
			scanner = new DVTCharacterScanner(20, document, pos, true);

			// look forwards over identifier characters
			while (ch != -1) {

				ch = scanner.read();
				
				if (Character.isJavaIdentifierPart((char) ch) || (char)ch == '$') {
					pos++;
				}
				else {
					break;
				}
			}
			end = pos;
		}
		catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		// start and end stay -1 only if an exception was logged, in which case the empty region at
		// 0 is returned.
		if (start > -1 && end > -1) {
			// Both ends at the offset means nothing was found around it, so a zero-length region
			// at the cursor is returned.
			if (start == offset && end == offset) {

				return new Region(offset, 0);
			}

			return new Region(start, end - start);
		}

		return new Region(0, 0);
	}

	/**
	 * Extract the word from the document at the specified offset in the document
	 * @param document Document to read
	 * @param offset specified char offset
	 * @param enableNumerics if true, the word may also start with a character
	 *        that cannot start an identifier (e.g. a digit)
	 * 
	 * @return IRegion with word offset/length
	 */
	public IRegion getWordAtOffset(IDocument document, int offset, boolean enableNumerics) {
		int start = -1;
		int end = -1;

		int pos = offset;

		if (pos < 0 || document.getLength() == 0) {
			return new Region(0, 0);
		}
		// Same start rule as getExpressionAtOffset: try the character before the offset, then the
		// one at it.
		char ch = getChar(document, pos -1); // character before the offset
		if (!Character.isJavaIdentifierPart(ch)) {
			ch = getChar(document, pos); // character at the offset
			if (!Character.isJavaIdentifierPart(ch)) {
				return new Region(0, 0);
			}
			else {
				pos++;
			}
		}
		DVTCharacterScanner scanner = new DVTCharacterScanner(20, document, Math.max(0, pos -1), false);

		// look backwards; a quote followed by an identifier character is part of the word
		MAIN: for (; pos >= 0; pos--) {
			ch = (char) scanner.read();
			// Peek one character ahead and unread it, so a quote directly followed by an
			// identifier character is kept in the word.
			char nch = (char) scanner.read();
			scanner.unread();
			if (!Character.isJavaIdentifierPart(ch) && (ch != '\'' || !Character.isJavaIdentifierPart(nch))) {
				break MAIN;
			}

		}

		//start found but it is at least one char before start
		//so we'll check again from start, until end from start

		ch = getChar(document, pos);
		// Unless enableNumerics is set, a word must begin with an identifier-start character or a
		// quote; "9abc" therefore yields the empty region.
		if (!(Character.isJavaIdentifierStart(ch)) && !(ch == '\'') && !enableNumerics) {
			return new Region(0, 0);
		}
		start = pos;
		pos = offset;
		scanner = new DVTCharacterScanner(20, document, pos, true);

		// Stops at the first non-identifier character or at CharacterIterator.DONE; end is
		// exclusive.
		for (; ch != CharacterIterator.DONE; pos++) {
			ch = (char) scanner.read();
			if (!Character.isJavaIdentifierPart(ch)) {
				break;
			}
		}
		end = pos;

		if (start > -1 && end > -1) {
			if (start == offset && end == offset) {
				return new Region(offset, 0);
			}

			return new Region(start, end - start);
		}

		return new Region(0, 0);
	}
}
