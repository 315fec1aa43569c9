package ro.evvono.msdldt.ui.editor.edit.strategy;

import java.util.ArrayDeque;
import java.util.Deque;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.msdldt.ui.editor.edit.strategy.MSDLCodeTokenProcessor.Token;

/**
 * Used for accessing a document token by token, going backwards line by line from a start offset, up to a maximum number of
 * lines.
 * <p>
 * Usage:
 * <p>
 * During initialization we pass the document, the start offset and the maximum number of lines to look back.
 * <p>
 * Operation mode: we call nextToken() to get the next token. <br>
 * If we want to skip a region, we call consumeRegion() with the start offset of that region; the lines of the region are added to
 * the number of consumed lines and the tokens are read again from the region start. After a region consumption, nextToken() is
 * called as usual.
 */
public class DocumentLineAccessor implements Cloneable {

	private IDocument document;
	private int startOffset;
	private int line;

	private Deque<Token> buffer;

	private int maxNrLines;
	private int nrLines;
	private int nrIgnoredEmptyLines;

	public DocumentLineAccessor(IDocument document, int startOffset, int linesLookback) {
		this.document = document;
		this.startOffset = startOffset;

		// Starts before the first line; initBuffer sets the real line from startOffset on the
		// first nextToken call.
		this.line = -1;
		this.maxNrLines = linesLookback;
		this.nrLines = 0;
		this.nrIgnoredEmptyLines = 0;
	}

	private DocumentLineAccessor(IDocument document, int startOffset, int line, Deque<Token> buffer, int maxNrLines,
			int nrLines, int nrIgnoredEmptyLines) {
		this.document = document;
		this.startOffset = startOffset;
		this.line = line;
		this.buffer = buffer;
		this.maxNrLines = maxNrLines;
		this.nrLines = nrLines;
		this.nrIgnoredEmptyLines = nrIgnoredEmptyLines;
	}

	/**
	 * Returns the next token, or null if there is none.
	 */
	public Token nextToken() {
		// lazy initialize the buffer
		try {
			if (!fillBuffer()) {
				return null;
			}
			// Tokens are stored in line order, so taking from the tail walks the line backwards,
			// right to left.
			return buffer.pollLast();
		} catch (Exception e) {
			// allow the method to return null
			return null;
		}
	}

	private void initBuffer() {
		try {
			line = document.getLineOfOffset(startOffset);
			// The first line is read only up to startOffset, so text after the start offset is
			// never tokenized.
			consumeLine(document.getLineOffset(line), startOffset);
		} catch (BadLocationException e) {
			// allow the method to return null
		}
	}

	private boolean fillBuffer() throws BadLocationException {
		if (buffer == null) {
			initBuffer();
		}
		// Empty lines give an empty buffer, so the loop keeps stepping back until a line yields
		// tokens, the line budget runs out or line 0 has been read.
		while (buffer.isEmpty() && line >= 0) {
			// Checked with equality, so a limit of zero or below, or one lowered below nrLines,
			// never stops the walk here.
			if (nrLines == maxNrLines) {
				return false;
			}
			int start = document.getLineOffset(line);
			// The minus one drops the last character of the line, so a one-character delimiter is
			// left out of the text.
			int end = start + document.getLineLength(line) - 1;
			consumeLine(start, end);
		}
		return true;
	}

	private void consumeLine(int start, int end) throws BadLocationException {
		String lineText = document.get(start, end - start);
		buffer = MSDLCodeTokenProcessor.getTokensFromString(document, start, lineText);
		line--;
		// Empty lines count against the limit unless ignore credits remain, and each empty line
		// then uses up one credit.
		if (!buffer.isEmpty() || nrIgnoredEmptyLines <= 0) {
			nrLines++;
		} else {
			nrIgnoredEmptyLines--;
		}
	}

	public int getLine() {
		// line already points to the next line to read, so adding one gives the line consumed
		// last.
		return line + 1;
	}

	/**
	 * @return a copy of the token buffer, so polling on it leaves this accessor's tokens alone
	 *         (the tokens themselves are shared); null when the buffer is not built yet
	 */
	private Deque<Token> copyBuffer() {
		return buffer == null ? null : ((ArrayDeque<Token>) buffer).clone();
	}

	private IDocument getDocument() {
		return document;
	}

	private int getStartOffset() {
		return startOffset;
	}

	public int getMaxNrLines() {
		return maxNrLines;
	}

	public void setMaxNrLines(int maxNrLines) {
		this.maxNrLines = maxNrLines;
	}

	public int getNrLines() {
		return nrLines;
	}

	public int getNrIgnoredEmptyLines() {
		return nrIgnoredEmptyLines;
	}

	public void setNrIgnoredEmptyLines(int nrIgnoredEmptyLines) {
		this.nrIgnoredEmptyLines = nrIgnoredEmptyLines;
	}

	@Override
	public DocumentLineAccessor clone() {
		return new DocumentLineAccessor(document, startOffset, line,
				copyBuffer(), maxNrLines, nrLines, nrIgnoredEmptyLines);
	}

	public void resetTo(DocumentLineAccessor acc) {
		if (acc == null) {
			return;
		}

		this.document = acc.getDocument();
		this.startOffset = acc.getStartOffset();
		// nrIgnoredEmptyLines is not copied, so the credits of this accessor survive the reset.
		this.line = acc.getLine() - 1; // will initialize buffer next time if
		// it is null
		this.buffer = acc.copyBuffer();
		this.maxNrLines = acc.getMaxNrLines();
		this.nrLines = acc.getNrLines(); // reset also reset the nrLines
	}

	/**
	 * Consumes the current region. Adds the lines of the region to the number of consumed lines and rebuilds the buffer starting
	 * from the region start offset.
	 * 
	 * @param document
	 * @param regionStartOffset
	 */
	public void consumeRegion(IDocument document, int regionStartOffset) {
		// the start might be different then the offset on which
		// this accessor has been initialized
		this.document = document;
		this.startOffset = regionStartOffset;
		try {
			// Lines between the region start line and the last consumed line. For example, with
			// getLine() 10 and a region starting on line 6, 3 lines are added. Line 6 itself is
			// counted again by initBuffer.
			int regionNrLinesConsumed = this.getLine() - document.getLineOfOffset(regionStartOffset) - 1;
			// do not forget to add this region lines to the number
			// of consumed lines
			nrLines += regionNrLinesConsumed;
		} catch (BadLocationException e) {
			// the startOffset should always be valid
			nrLines = 0;
		}
		// redo the initialization for a new region
		nrIgnoredEmptyLines = 0;
		// Rereads the region start line only up to regionStartOffset, so the region's own text is
		// not tokenized again.
		initBuffer();
	}
}
