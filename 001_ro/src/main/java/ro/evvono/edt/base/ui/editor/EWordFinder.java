package ro.evvono.edt.base.ui.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.ui.editor.DVTWordFinder;

/**
 * A lazily created shared instance. The check is not synchronized, so two threads could each
 * create one.
 */
public class EWordFinder extends DVTWordFinder {
	private static EWordFinder instance;

	public static EWordFinder getInstance() {
		if (instance == null) {
			instance = new EWordFinder();
		}
		return instance;
	}

	@Override
	public IRegion findWordRegion(IDocument doc, int offset) {
		return findWordRegion(doc, offset, false);
	}

	private enum EXPRESSION_STATE {
		SL_COMMENT,
		LITERAL,
		LITERAL_START,
		LITERAL_END,
		CODE,
		DOT,
		WS_CODE,
		WS_DOT,
	};
	
	@Override
	public IRegion findWordRegion(IDocument doc, int offset,
			boolean onlyLiterals) {
		return findWordRegion(doc, offset, onlyLiterals, "");
	}
	
	@Override
	public IRegion findWordRegion(IDocument doc, int offset,
			String addContstantValueChars) {
		return findWordRegion(doc, offset, false, addContstantValueChars);
	}

	public IRegion findWordRegion(IDocument doc, int offset,
			boolean onlyLiterals, String addContstantValueChars) {
		// A null set of extra characters is treated as empty.
		if (addContstantValueChars == null) {
			addContstantValueChars = "";
		}
		int wordStart = -1;
		int wordEnd = -1;

		try {
			// Check the char right before the offset. If it is a character, the
			// offset is
			// inside the word (on the right of one character
			int offsetWithChar = offset;
			// An empty document or a negative offset produces no region. The result is Region(0,
			// 0), not a zero-length region at the offset.
			if (offsetWithChar >= 0 && doc.getLength() != 0) {
				// test if char before, after or the char itself is character
				char ch = getCharAt(doc, offsetWithChar - 1);
				// If the character before the offset belongs to a word, the caret is already
				// inside or at the end of it. Otherwise the character after the offset is tried,
				// and the start moves one place to the right.
				if (Character.isJavaIdentifierPart(ch) || addContstantValueChars.indexOf(ch) != -1) {
				} else {
					ch = getCharAt(doc, offsetWithChar);
					if (Character.isJavaIdentifierPart(ch) || addContstantValueChars.indexOf(ch) != -1) {
						offsetWithChar++;
					} else {
						return new Region(0, 0);
					}
				}

				// find word boundaries
				int prevChar = 0;
				DVTCharacterScanner charscanner = new DVTCharacterScanner( 20, doc, Math.max( 0, offsetWithChar - 1), false );
				int start = offsetWithChar;

				// The scan goes backwards. When onlyLiterals is set, a quote is taken as part of a
				// word only when the character after it is o, b, h or d in either case, so based
				// literals like 8'hFF stay whole.
				while (start >= 0) {
					int read = charscanner.read();
					// check if this char is part of a word
					if ((Character.isJavaIdentifierPart(read) && start != 0)
							|| (read == '\'' && (prevChar == 'o' || prevChar == 'O' || prevChar == 'b' || prevChar == 'B' || prevChar == 'h' || prevChar == 'H' || prevChar == 'd' || prevChar == 'D' ) && onlyLiterals)
							|| (addContstantValueChars.indexOf(read) != -1) ) {
						start--;
						prevChar = read;
					} else {// if not then we have found the limit of the word
						break;
					}
				}

				// Unless onlyLiterals is set, a word must begin with a Java identifier start or an
				// extra character. For example, "9abc" yields Region(0, 0).
				int chSt = getCharAt(doc, start);
				if (!Character.isJavaIdentifierStart(chSt) && addContstantValueChars.indexOf(chSt) == -1 && !onlyLiterals) {
					return new Region(0, 0);
				} else {
					wordStart = start;
				}

				// find word end, the char right after the word
				int end = offset;
				int next = chSt;
				charscanner = new DVTCharacterScanner( 20, doc, end, true);
				while (next != -1) {
					next = charscanner.read();
					if (Character.isJavaIdentifierPart(next) || (addContstantValueChars.indexOf(next) != -1)) {
						end++;
					} else {
						break;
					}
				}
				wordEnd = end;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		if (wordStart > -1 && wordEnd > -1) {
			// A zero-length match at the offset is reported as Region(offset, 0) rather than (0,
			// 0).
			if (wordStart == offset && wordEnd == offset) {
				return new Region(offset, 0); // word not found
			}
			return new Region(wordStart, wordEnd - wordStart);
		} else {
			return new Region(0, 0); // word not found
		}
	}

	/**
	 * Walks backwards over dotted names, string literals and bracket groups to find the start of
	 * the expression. For example, a.b(c).d returns the whole chain.
	 */
	public IRegion findExpressionRegion(IDocument doc, int offset) {
		int wordStart = -1;
		int wordEnd = -1;

		try {
			// Check the char right before the offset. If it is a character, the
			// offset is
			// inside the word (on the right of one character
			int offsetWithChar = offset;
			if (offsetWithChar >= 0 && doc.getLength() != 0) {
				// test if char before, after or the char itself is character
				int ch = getCharAt(doc, offsetWithChar - 1);
				if (Character.isJavaIdentifierPart(ch)) {
				} else {
					ch = getCharAt(doc, offsetWithChar);
					if (Character.isJavaIdentifierPart(ch)) {
						offsetWithChar++;
					} else {
						return new Region(0, 0);
					}
				}

				// find expression boundaries
				DVTCharacterScanner charscanner = new DVTCharacterScanner( 20, doc, Math.max( 0, offsetWithChar - 1), false );
				int start = offsetWithChar;
				boolean keepChecking = true;
				EXPRESSION_STATE state = EXPRESSION_STATE.CODE;
				// Counts closing brackets seen while scanning backwards, so an opening bracket
				// only stops the scan at nesting depth 0.
				int curlyBraceCounter = 0;

				// The scan stops at offset 0, so an expression that reaches the start of the
				// document begins at 0.
				while (start > 0 && keepChecking) {
					ch = charscanner.read();
					switch (state) {
					case LITERAL:
						if (ch == '"') {
							// check for literal termination
							state = EXPRESSION_STATE.LITERAL_END;
						}
						break;

					case LITERAL_START:
						// check for escaped characters at beginning of literal
						if (ch == '\\') {
							state = EXPRESSION_STATE.CODE;
						} else if (ch == '"') {
							// check for literal termination
							state = EXPRESSION_STATE.LITERAL_END;
						} else {
							// default case, inside the string
							state = EXPRESSION_STATE.LITERAL;
						}
						break;

					case LITERAL_END:
						// check for escaped characters at end of literal
						if (ch == '\\') {
							state = EXPRESSION_STATE.LITERAL;
						} else if (ch == '"') {
							// check for literal re-initiation
							state = EXPRESSION_STATE.LITERAL_START;
						} else {
							// string termination detected, continue on code
							state = EXPRESSION_STATE.CODE;
						}
						break;

					case CODE:
						// check for literal start
						if (ch == '"') {
							state = EXPRESSION_STATE.LITERAL_START;
						} else
						// check for is split via dot
						if (ch == '.') {
							state = EXPRESSION_STATE.DOT;
						} else
						// check for opening block
						if ((ch == '{' || ch == '[' || ch == '(' )
								&& curlyBraceCounter == 0) {
							// opening block, have the complete variable name
							keepChecking = false;
						} else
						// check for scope start
						if (ch == ')' || ch == '}' || ch == ']') {
							curlyBraceCounter++;
						} else
						// check for scope end
						if (ch == '(' || ch == '{' || ch == '[') {
							curlyBraceCounter--;
						} else
						// check for white space
						if (Character.isWhitespace(ch)) {
							state = EXPRESSION_STATE.WS_CODE;
						}
						// check if this char is part of a word
						else if ( Character.isJavaIdentifierPart(ch) || ch == '.' || ch == '$' ) {
							// just remain in the same mode
						} else {
							// no other situations detected where we should
							// continue extracting
							// the variable name, so we have it

							if (curlyBraceCounter == 0) {
								keepChecking = false;
							}
						}
						break;

					case DOT:
						if (Character.isWhitespace(ch)) {
							state = EXPRESSION_STATE.WS_DOT;
						} else if ((ch == '{' || ch == '[' || ch == '(' )
								&& curlyBraceCounter == 0) {
							// looks like ".(id )" a situation normally never happening
							keepChecking = false;
							break;
						} else {
							state = EXPRESSION_STATE.CODE;
						}
						break;

					// Whitespace continues the expression only if a dot comes next, as in "a . b",
					// or if the scan is inside brackets.
					case WS_CODE:
						if (ch == '.') {
							state = EXPRESSION_STATE.DOT;
						} else if (Character.isWhitespace(ch)) {
						} else if (curlyBraceCounter == 0) {
							// ending non-whitespace char detected
							keepChecking = false;
							break;
						} else {
							state = EXPRESSION_STATE.CODE;
						}
						break;

					case WS_DOT:
						if ((ch == '{' || ch == '[' || ch == '(' )
								&& curlyBraceCounter == 0) {
							// looks like ".(id )" a situation normally never happening
							keepChecking = false;
							break;
						} else {
							state = EXPRESSION_STATE.CODE;
						}
						break;
						
					default:
						break;
					}

					// The character that stopped the scan is not counted, so start ends at the
					// character that stopped it.
					if (keepChecking) {
						start--;
					}
				}

				wordStart = start;

				// find word end, the char right after the word
				int end = offset;
				charscanner = new DVTCharacterScanner(20, doc, end, true);
				// Only identifier characters and '$' extend the end. Dots to the right of the
				// offset are not included.
				while (ch != -1) {
					ch = charscanner.read();
					if (Character.isJavaIdentifierPart(ch) || ch == '$') {
						end++;
					} else {
						break;
					}
				}
				wordEnd = end;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		if (wordStart > -1 && wordEnd > -1) {
			if (wordStart == offset && wordEnd == offset) {
				return new Region(offset, 0); // word not found
			}
			return new Region(wordStart, wordEnd - wordStart);
		} else {
			return new Region(0, 0); // word not found
		}
	}
}
