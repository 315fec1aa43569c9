package ro.evvono.dvt.utils;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

/**
 * Plain text helpers over a document, shared by the editors.
 */
public class DVTDocumentCommonBase {

	/**
	 * @return the leading whitespace of the line, taken no further than offset
	 */
	public static String getIndentOfLine(IDocument document, int line, int offset) throws BadLocationException {
		int start = document.getLineOffset(line);
		// The end is clamped to the offset. The line length includes the delimiter, which is not a
		// space or tab, so the scan stops before it. Example: "  \tx" with the offset two past the
		// line start gives "  ".
		int end = Math.min(start + document.getLineLength(line), offset);
		int i = start;
		while (i < end) {
			char c = document.getChar(i);
			if (c != ' ' && c != '\t')
				break;
			i++;
		}
		return document.get(start, i - start);
	}

	/**
	 * @return the leading whitespace of the line, taken no further than offset (a negative offset
	 *         takes the whole line); "" for a line the document does not have
	 */
	public static String getLineIndentation(IDocument document, int line, int offset) {
		try {
			// Integer.MAX_VALUE lets the clamp fall to the line's end.
			return getIndentOfLine(document, line, offset < 0 ? Integer.MAX_VALUE : offset);
		} catch (BadLocationException e) {
			// Also taken for a line number the document does not have.
			return "";
		}
	}

	/**
	 * @return true if text is one of the line delimiters of the document
	 */
	public static boolean isLineDelimiter(IDocument document, String text) {
		for (String delimiter : document.getLegalLineDelimiters()) {
			if (delimiter.equals(text))
				return true;
		}
		return false;
	}

	/**
	 * @return the run of whitespace around offset (empty at offset when there is none)
	 */
	public static IRegion getWhitespaceBlockAtOffset(IDocument document, int offset) {
		int length = document.getLength();
		int start = offset;
		int end = offset;
		try {
			// Character.isWhitespace accepts line breaks, so the block may span several lines.
			while (start > 0 && Character.isWhitespace(document.getChar(start - 1)))
				start--;
			while (end < length && Character.isWhitespace(document.getChar(end)))
				end++;
		} catch (BadLocationException e) {
			// An offset outside the document gives an empty region at that offset.
			return new Region(offset, 0);
		}
		return new Region(start, end - start);
	}
}
