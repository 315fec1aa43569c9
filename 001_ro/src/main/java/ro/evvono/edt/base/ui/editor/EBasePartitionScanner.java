package ro.evvono.edt.base.ui.editor;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * This class implements a scanner that is used to retrieve characters from the document.
 * Its only context-related functionality is to return the line of the offset and the columns for
 * the offset.
 */
public class EBasePartitionScanner extends BufferedRuleBasedScanner {

	public EBasePartitionScanner(int bufSize) {
		super(bufSize);
	}

	@Override
	/*
	 * @see ICharacterScanner#getColumn()
	 */
	public int getColumn() {
		try {
			// The column is recomputed from the document on every call; if the offset lies outside
			// the document, the error is logged and the last stored column is returned unchanged.
			int line= fDocument.getLineOfOffset(fOffset);
			int start= fDocument.getLineOffset(line);
			fColumn = fOffset - start;
		} catch (Exception x) {
			DVTLogger.INSTANCE.logError(x);
		}
		return fColumn;
	}

	/**
	 * Returns the current offset attached to
	 * this scanner
	 */
	public int getScanOffset() {
		return fOffset;
	}

	/**
	 * Returns -1 when the offset is outside the document, so callers must treat a negative line as
	 * not found.
	 */
	public int lineOfOffset(int offset) {
		try {
			return fDocument.getLineOfOffset(offset);
		} catch(Exception e) {
			DVTLogger.INSTANCE.logError(e);

		}
		return -1;
	}

	public int getLineCount() {
		return fDocument.getNumberOfLines();
	}

	/**
	 * Returns an empty string, not null, for an invalid line number, so a caller that trims or
	 * tests the result never gets a null.
	 */
	public String getLineText(int lineNumber) {
		try {
			IRegion inf = fDocument.getLineInformation(lineNumber);
			return fDocument.get(inf.getOffset(), inf.getLength());
		} catch(Exception e) {
			DVTLogger.INSTANCE.logError(e);

		}
		return "";
	}

	/**
	 * Falls back to offset 0 on a bad line number, which cannot be told apart from the real start
	 * of line 0.
	 */
	public int getLineStartOffset(int lineNumber) {
		try {
			return fDocument.getLineOffset(lineNumber);
		} catch(Exception e) {
			DVTLogger.INSTANCE.logError(e);

		}
		return 0;
	}

	public String getText(int offset, int length) {
		try {
			return fDocument.get(offset, length);
		} catch(Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return "";
	}

	/**
	 * Returns true if the character found <code>count</code> positions before the scan offset
	 * is the first one on its line.
	 */
	public boolean isAfterLineDelimiter(int count) {
		try {
			// At offset 1 the character one back is at document offset 0, which has no
			// predecessor, so it counts as the start of a line.
			if(fOffset == 1 && count == 1)
				return true;

			// Positions before the document start are not a line start, except for the case
			// handled just above.
			if(fOffset - count - 1 < 0) {
				return false;
			}

			char c = fDocument.getChar(fOffset - count - 1);
			char d = fDocument.getChar(fOffset - count);
			// The previous character must be a line break and this one must not be, so the second
			// half of a CRLF pair is not taken as a line start.
			if((c == '\n' || c == '\r') && (d != '\r' && d != '\n')) {
				return true;
			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return false;
	}
}
