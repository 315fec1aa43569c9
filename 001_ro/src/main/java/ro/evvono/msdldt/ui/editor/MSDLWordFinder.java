/*
 * Finds text regions around a caret offset in an MSDL document. findWordRegion spans a run of
 * identifier characters and '~'. findExpressionRegion walks backwards through a state machine over
 * dotted names, string literals and bracket nesting, then extends forwards over identifier
 * characters. Both fall back to Region(0, 0) when nothing fits.
 */
package ro.evvono.msdldt.ui.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.ui.editor.DVTWordFinder;
import ro.evvono.msdldt.ui.preferences.PrefConst;

public class MSDLWordFinder extends DVTWordFinder {

	private static MSDLWordFinder instance;

	private enum EXPRESSION_STATE {
		SL_COMMENT, LITERAL, LITERAL_START, LITERAL_END, CODE, DOT, WS_CODE, WS_DOT;
	}

	public static MSDLWordFinder getInstance() {
		if (MSDLWordFinder.instance == null) {
			MSDLWordFinder.instance = new MSDLWordFinder();
		}
		return MSDLWordFinder.instance;
	}

	/**
	 * Keywords are checked before types, with exact case-sensitive matching; any exception, such
	 * as a region outside the document, yields false.
	 */
	public boolean isKnownWord(IDocument document, IRegion region) {
		try {
			String word = document.get(region.getOffset(), region.getLength());
			String[] knownVlogWords = PrefConst.getMSDLKeywords();
			for (int i = 0; i < knownVlogWords.length; i++) {
				if (knownVlogWords[i].equals(word))
					return true;
			}
			knownVlogWords = PrefConst.getMSDLTypes();
			for (int i = 0; i < knownVlogWords.length; i++) {
				if (knownVlogWords[i].equals(word))
					return true;
			}
			return false;

		} catch (Exception e) {
			return false;
		}

	}

	@Override
	public IRegion findWordRegion(IDocument document, int maxExtraLen) {
		return findWordRegion(document, maxExtraLen, false);
	}

	public IRegion findExpressionRegion(IDocument document, int offset) {
		int start = -1;
		int end = -1;

		try {
			int i = offset;
			int c = -1;

			if (i < 0 || document.getLength() == 0)
				return new Region(0, 0);

			// check if we're in the middle of a word
			c = getChar(document, i - 1);
			if (!Character.isJavaIdentifierPart((char) c)) {
				c = getChar(document, i);
				if (!Character.isJavaIdentifierPart((char) c))
					return new Region(0, 0);
				++i;
			}

			// scan backwards to the start of the expression, skipping literals and balanced brackets
			DVTCharacterScanner cs = new DVTCharacterScanner(20, document, Math.max(0, i - 1), false);
			EXPRESSION_STATE fsmState = EXPRESSION_STATE.CODE;
			// Closing brackets seen minus their opening partners; an opening bracket met while
			// this is zero encloses the expression and ends it.
			int closingPars = 0;
			// i drops once per consumed character but not for the one that stops the scan, so
			// start lands just after that character, or at 0 at the document start.
			scan_backwards: while (i > 0) {
				c = cs.read();
				switch (fsmState) {
				// Read backwards, a quote in CODE closes a literal; a backslash before it means it
				// was escaped, and a second quote right before an opening quote starts an adjacent
				// literal.
				case LITERAL:
					if ((char) c == '\"')
						fsmState = EXPRESSION_STATE.LITERAL_END;
					break;
				case LITERAL_START:
					if ((char) c == '\\')
						fsmState = EXPRESSION_STATE.CODE;
					else if ((char) c == '\"')
						fsmState = EXPRESSION_STATE.LITERAL_END;
					else
						fsmState = EXPRESSION_STATE.LITERAL;
					break;
				case LITERAL_END:
					if ((char) c == '\\') {
						fsmState = EXPRESSION_STATE.LITERAL;
					} else if ((char) c == '\"')
						fsmState = EXPRESSION_STATE.LITERAL_START;
					else
						fsmState = EXPRESSION_STATE.CODE;
					break;
				case CODE:
					if ((char) c == '\"') {
						fsmState = EXPRESSION_STATE.LITERAL_START;
					} else if ((char) c == '.') {
						fsmState = EXPRESSION_STATE.DOT;
					} else if (((char) c == '{' || (char) c == '[' || (char) c == '(') && closingPars == 0) {
						break scan_backwards;
					} else if ((char) c == '(' || (char) c == '{' || (char) c == '[') {
						--closingPars;
					} else if ((char) c == ')' || (char) c == '}' || (char) c == ']') {
						++closingPars;
					} else if (Character.isWhitespace((char) c)) {
						fsmState = EXPRESSION_STATE.WS_CODE;
					} else if (!Character.isJavaIdentifierPart((char) c) && (char) c != '.' && (char) c != '$' && closingPars == 0) {
						break scan_backwards;
					}
					break;
				case DOT:
					if (Character.isWhitespace((char) c)) {
						fsmState = EXPRESSION_STATE.WS_DOT;
					} else if (((char) c == '{' || (char) c == '[' || (char) c == '(') && closingPars == 0) {
						break scan_backwards;
					}
					fsmState = EXPRESSION_STATE.CODE;
					break;
				case WS_CODE:
					// After whitespace, more whitespace is skipped, and at zero depth any
					// character other than a dot ends the expression.
					if ((char) c == '.') {
						fsmState = EXPRESSION_STATE.DOT;
					} else if (Character.isWhitespace((char) c)) {
						fsmState = EXPRESSION_STATE.WS_CODE;
						break;
					} else if (closingPars == 0) {
						break scan_backwards;
					}
					fsmState = EXPRESSION_STATE.CODE;
					break;
				case WS_DOT:
					if (((char) c == '{' || (char) c == '[' || (char) c == '(') && closingPars == 0) {
						break scan_backwards;
					} else
						fsmState = EXPRESSION_STATE.CODE;
					break;
				default:
					break;
				}
				--i;
			}
			start = i;
			i = offset;
			// The end is scanned forward from offset itself, not from the adjusted i, over
			// identifier characters and '$'.
			cs = new DVTCharacterScanner(20, document, i, true);
			while (c != -1) {
				c = cs.read();

				if (!Character.isJavaIdentifierPart((char) c) && (char) c != '$')
					break;
				++i;
			}
			end = i;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		// A negative start or end means an exception cut the scans short; a region that collapses
		// onto offset is reported as empty at offset rather than at 0.
		if (start <= -1 || end <= -1)
			return new Region(0, 0);
		else if (start == offset && end == offset) {
			return new Region(offset, 0);
		} else
			return new Region(start, end - start);
	}

	@Override
	public IRegion findWordRegion(IDocument document, int maxExtraLen, boolean forwardLookup) {

		int startPos = -1;
		int endPos = -1;

		int i = maxExtraLen;
		if (i < 0 || document.getLength() == 0)
			return new Region(0, 0);

		char c = getChar(document, i - 1);
		if (!Character.isJavaIdentifierPart(c) && c != '~') {
			c = getChar(document, i);

			if (!Character.isJavaIdentifierPart(c) && c != '~')
				return new Region(0, 0);

			++i;
		}

		DVTCharacterScanner cs = new DVTCharacterScanner(20, document, Math.max(0, i - 1), false);

		while (i >= 0) {
			c = ((char) cs.read());
			cs.read();
			cs.unread();
			if (!Character.isJavaIdentifierPart(c) && (c != '~'))
				break;
			--i;
		}

		// Unless forwardLookup is set, the word must begin with an identifier start or '~': for "
		// 9ab" with offset 4 the scan stops at the space, start is 1, and '9' gives Region(0, 0).
		c = getChar(document, i);
		if (!Character.isJavaIdentifierStart(c) && (c != '~') && !forwardLookup)
			return new Region(0, 0);

		startPos = i;
		i = maxExtraLen;
		cs = new DVTCharacterScanner(20, document, i, true);
		// 65535 is -1 cast to char.
		while (c != 65535) {
			c = (char) cs.read();
			if (!Character.isJavaIdentifierPart(c) && (c != '~'))
				break;
			++i;
		}

		endPos = i;

		if (startPos <= -1 || endPos <= -1)
			return new Region(0, 0);
		else if (startPos == maxExtraLen && endPos == maxExtraLen) {
			return new Region(maxExtraLen, 0);
		} else
			return new Region(startPos, endPos - startPos);

	}
}
