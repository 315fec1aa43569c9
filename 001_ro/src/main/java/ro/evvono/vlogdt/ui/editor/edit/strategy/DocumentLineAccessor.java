package ro.evvono.vlogdt.ui.editor.edit.strategy;

import java.util.ArrayDeque;
import java.util.Deque;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.vlogdt.ui.editor.edit.strategy.VlogCodeTokenProcessor.Token;

/**
 * Allows access to tokens one at a time in a backward manner (line-by-line), but going only up to the line
 * designated by a given offset and at most N lines separated by blank areas
 * 
 */
public class DocumentLineAccessor implements Cloneable {
	private IDocument document;
	private int offset;
	private int line;
	private Deque<Token> tokens;
	private int maxLines;
	private int linesRead;
	private int blankLinesLeft;

	/**
	 * Create a new empty accessor
	 * 
	 * @param document
	 *            the document to process
	 * @param offset
	 *            start offset to check
	 * @param maxLines
	 *            max number of lines to consider
	 */
	public DocumentLineAccessor(IDocument document, int offset, int maxLines) {
		this.document = document;
		this.offset = offset;
		// line starts at -1 until seekOffsetLine runs; fillTokens uses a null token queue, not
		// this value, to detect the first call.
		line = -1;
		this.maxLines = maxLines;
		linesRead = 0;
		blankLinesLeft = 0;
	}

	/**
	 * Create a new accessor, initializing all state from the given parameters
	 * 
	 * @param document
	 *            the document to process
	 * @param offset
	 *            start offset to check
	 * @param line
	 *            the active line being processed
	 * @param tokens
	 *            the active tokens being processed
	 * @param maxLines
	 *            max number of lines to consider
	 * @param linesRead
	 *            the number of lines loaded so far
	 * @param blankLinesLeft
	 *            max number of blank lines left to ignore
	 */
	private DocumentLineAccessor(IDocument document, int offset, int line, Deque<Token> tokens, int maxLines,
			int linesRead, int blankLinesLeft) {
		this.document = document;
		this.offset = offset;
		this.line = line;
		this.tokens = tokens;
		this.maxLines = maxLines;
		this.linesRead = linesRead;
		this.blankLinesLeft = blankLinesLeft;
	}

	/**
	 * Returns the next token relative to the start offset, or null if no more tokens are allowed to be queried
	 * through this accessor.
	 * 
	 * @return the next token, or null if no more tokens could be found
	 */
	public Token nextToken() {
		try {
			// A false return means the line budget is spent; an exhausted document still returns
			// true with an empty queue, so pollLast yields null then too.
			if (!fillTokens()) {
				return null;
			}
			// Tokens are taken from the tail, so each line is read right to left, matching the
			// backward walk through the document.
			return tokens.pollLast();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Load the first trace of tokens corresponding to the offset of this accessor
	 */
	private void seekOffsetLine() {
		try {
			// The offset line is read only up to the offset itself, so text after the caret on
			// that line is never tokenized.
			line = document.getLineOfOffset(offset);
			loadLine(document.getLineOffset(line), offset);
		} catch (BadLocationException e) {
			// do nothing
		}
	}

	/**
	 * Fill the token queue with data, in case it becomes empty. This method will keep going towards the
	 * top of the document (backwards) until either it exhausts all its resources or it finds at least one token
	 * 
	 * @throws BadLocationException
	 *             if the document location fails
	 */
	private boolean fillTokens() throws BadLocationException {
		if (tokens == null) {
			// special case: if the token queue has not been initialized, call method responsible with advancing to
			// the correct position
			seekOffsetLine();
		}
		// line drops below zero after the first document line is loaded, which ends the walk at
		// the top of the document.
		while (tokens.isEmpty() && line >= 0) {
			// The check is equality, so a maxLines already below linesRead never stops the loop by
			// itself.
			if (linesRead == maxLines) {
				// stop when we go beyond the max line limitation
				return false;
			}
			int lineOffset = document.getLineOffset(line);
			// The minus one leaves out the last character of the line's length, which on lines
			// ending in a single-character delimiter is the line break.
			loadLine(lineOffset, lineOffset + document.getLineLength(line) - 1);
		}
		return true;
	}

	/**
	 * Load a given line by tokenizing it and replacing the token queue with its tokens. Methods fillTokens()
	 * and co are only responsible for walking out of lines to be analyzed, whereas this method is responsible with
	 * marking reading a line and maintaining state
	 */
	private void loadLine(int start, int end) throws BadLocationException {
		String text = document.get(start, end - start);
		tokens = VlogCodeTokenProcessor.tokenize(document, start, text);
		// line always points at the next line to load, one above the line just tokenized.
		line--;
		// An empty line uses up the blank allowance before it counts against maxLines; non-empty
		// lines always count.
		if (tokens.isEmpty() && blankLinesLeft > 0) {
			blankLinesLeft--;
		} else {
			linesRead++;
		}
	}

	/**
	 * Get the line number of the position of this accessor
	 * 
	 * @return the index of the most recently loaded line
	 */
	public int getLineNumber() {
		// line already points one above the loaded line, so adding one gives the most recently
		// loaded line.
		return line + 1;
	}

	/**
	 * Returns the remaining tokens
	 * 
	 * @return
	 */
	private Deque<Token> getTokens() {
		return tokens;
	}

	/**
	 * Returns the document
	 * 
	 * @return the document
	 */
	private IDocument getDocument() {
		return document;
	}

	/**
	 * Get the offset
	 * 
	 * @return
	 */
	private int getOffset() {
		return offset;
	}

	/**
	 * Gets the maximum lines allowed
	 * 
	 * @return the line count
	 */
	public int getMaxLines() {
		return maxLines;
	}

	/**
	 * Changes the maximum number of lines allowed to be read. This only affects later calls to nextToken()
	 * 
	 * @param maxLines
	 *            the new maximum number of lines allowed
	 */
	public void setMaxLines(int maxLines) {
		this.maxLines = maxLines;
	}

	/**
	 * Returns the internal count of lines read
	 * 
	 * @return
	 */
	public int getLinesRead() {
		return linesRead;
	}

	public int getBlankLinesLeft() {
		return blankLinesLeft;
	}

	public void setBlankLinesLeft(int blankLinesLeft) {
		this.blankLinesLeft = blankLinesLeft;
	}

	/**
	 * Returns a copy of this object, which can be used as a drop-in replacement for parsing in parallel without
	 * affecting the original.
	 * 
	 * @return the copy; ideally, calling nextToken() on the copy will yield the same results as nextToken() on the
	 *         original
	 */
	public DocumentLineAccessor copy() {
		// The token deque is cloned so polling the copy leaves the original queue untouched; the
		// document and Token objects stay shared.
		return new DocumentLineAccessor(document, offset, line, tokens == null ? null : ((ArrayDeque<Token>) tokens)
				.clone(), maxLines, linesRead, blankLinesLeft);
	}

	/**
	 * Replicate the state of an accessor
	 * 
	 * @param other
	 *            The accessor to replicate from
	 */
	public void copyFrom(DocumentLineAccessor other) {
		if (other == null) {
			return;
		}
		this.document = other.getDocument();
		this.offset = other.getOffset();
		this.line = other.getLineNumber() - 1;
		// Unlike copy(), this shares the other accessor's deque, so polling either one consumes
		// tokens from both.
		this.tokens = other.getTokens();
		this.maxLines = other.getMaxLines();
		this.linesRead = other.getLinesRead();

	}

	/**
	 * Method used to reset the state of this accessor so it can be used to access tokens starting at a seperate
	 * offset. The count of lines read is adjusted and the offset line is re-tokenized
	 * 
	 * @param document
	 *            The document this accessor will work with
	 * @param offset
	 *            The start offset for the parsing
	 */
	public void reset(IDocument document, int offset) {
		this.document = document;
		this.offset = offset;
		try {
			// Lines between the old position and the new offset line count as read. Example: last
			// loaded line 10, new offset on line 7, so 10 - 7 - 1 = 2 lines are added.
			int skippedLines = getLineNumber() - document.getLineOfOffset(offset) - 1;
			linesRead += skippedLines;
		} catch (BadLocationException e) {
			// An offset outside the document restarts the count from zero.
			linesRead = 0;
		}
		blankLinesLeft = 0;
		// This re-reads the new offset line, which adds one more to linesRead unless that line is
		// empty.
		seekOffsetLine();
	}

	/**
	 * @return an accessor identical to this one, which can be used as a replacement to concurrently traverse the
	 *         document without affecting the original
	 */
	@Override
	public DocumentLineAccessor clone() {
		return copy();
	}
}
