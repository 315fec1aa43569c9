package ro.evvono.vhdldt.ui.editor.edit.strategy;

import java.util.ArrayDeque;
import java.util.Deque;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

public class DocumentLineAccessor implements Cloneable
{
	private IDocument document;
	private int offset, line, limit, linesRead;
	private int blankBudget;
	private Deque<VhdlCodeTokenProcessor.Token> tokens;

	/**
	 * Starts tokenizing at an offset and walks the document backwards line by line.
	 * Can be reset at a new offset.
	 */
	public DocumentLineAccessor(IDocument document, int offset, int limit)
	{
		this.document = document;
		this.offset = offset;
		this.line = -1;
		this.limit = limit;
		// remember how many lines we went back
		this.linesRead = 0;
		this.blankBudget = 0;
	}

	/**
	 * Creates an accessor with the given state.
	 */
	private DocumentLineAccessor(IDocument document, int offset, int line,
			Deque<VhdlCodeTokenProcessor.Token> tokens, int limit,
			int linesRead, int blankBudget)
	{
		this.document = document;
		this.offset = offset;
		this.line = line;
		this.tokens = tokens;
		this.limit = limit;
		this.linesRead = linesRead;
		this.blankBudget = blankBudget;
	}

	/**
	 * Fetches the next available token in the Deque.
	 * 
	 * @return The next available token in the Deque
	 */
	public VhdlCodeTokenProcessor.Token nextToken()
	{
		try
		{
			boolean hasTokens = hasMoreTokens();
			// pollLast hands out tokens from the end of the line back toward its start, matching
			// the backward walk.
			return hasTokens ? tokens.pollLast() : null;
		}
		catch (Exception e)
		{
		}
		return null;
	}

	/**
	 * Tokenizes the current document line from its start up to the offset.
	 */
	private void loadCurrentLine()
	{
		try
		{
			// The first load tokenizes only from the line start up to offset, so text after the
			// cursor is never seen.
			line = document.getLineOfOffset(offset);
			int lineStart = document.getLineOffset(line);
			tokenizeRange(lineStart, offset);
		}
		catch (BadLocationException e)
		{
		}
	}

	/**
	 * Checks if there are more tokens to be processed from the current line, or there are more lines to be tokenized.
	 */
	private boolean hasMoreTokens() throws BadLocationException
	{
		// Tokenizing waits until the first request, so building an accessor reads nothing from the
		// document.
		if (tokens == null)
			loadCurrentLine();
		
		// Each pass tokenizes one whole earlier line and moves line back by one. It stops when a
		// line yields tokens, the document start is passed, or linesRead reaches limit. A negative
		// limit is never matched, so the walk runs to line 0.
		while(tokens.isEmpty() && line >= 0)
		{
			if (linesRead == limit){
				return false;
			}else{
				int lineStart = document.getLineOffset(line);
				// The length minus one leaves off the last character of the line, which is usually
				// the line delimiter.
				tokenizeRange(lineStart, lineStart + document.getLineLength(line) - 1);
			}
		}
		return true;
	}

	private void tokenizeRange(int startOffset, int end)
			throws BadLocationException
	{
		String lineText = document.get(startOffset, end - startOffset);
		tokens = VhdlCodeTokenProcessor.tokenize(document, startOffset,
				lineText);
		
		// The line is decremented even when the range yields no tokens, so the next pass always
		// reads the previous line.
		line--;
		
		// While blankBudget is above zero, a line with no tokens is skipped without counting
		// against limit. With a budget of 2, for example, two blank lines are passed for free and
		// the third one counts.
		if(tokens.isEmpty() && blankBudget > 0){
			blankBudget--;
			return;
		}

		linesRead++;
	}

	/**
	 * Get the current visiting line number
	 * 
	 * @return the current visiting line
	 */
	public int getLineNumber()
	{
		return line + 1;
	}

	private Deque<VhdlCodeTokenProcessor.Token> getTokens()
	{
		return tokens;
	}

	private IDocument getDocument()
	{
		return document;
	}

	private int getOffset()
	{
		return offset;
	}
	
	public int getLimit(){
		return limit;
	}
	
	public void setLimit(int limit){
		this.limit = limit;
	}
	
	public int getLinesRead(){
		return linesRead;
	}
	
	public int getBlankBudget(){
		return blankBudget;
	}
	
	public void setBlankBudget(int blankBudget){
		this.blankBudget = blankBudget;
	}

	/**
	 * Copy method used to create a new position which can be modified with a different limit / token iterator's, line pointer etc.
	 */
	public DocumentLineAccessor copy()
	{
		// The token deque is cloned so the copy can poll tokens without draining this accessor.
		// The Token objects themselves are shared.
		return new DocumentLineAccessor(document, offset, line, tokens == null ? null: ((ArrayDeque) tokens).clone(), limit, linesRead, blankBudget);
	}

	/**
	 * Copies the state of the given accessor into this one.
	 * 
	 * @param accessor
	 */
	public void copyFrom(DocumentLineAccessor accessor)
	{
		if (accessor == null)
			return;

		this.document = accessor.getDocument();
		this.offset = accessor.getOffset();
		this.line = accessor.getLineNumber() - 1;
		// The deque is shared here, not cloned, so both accessors poll the same tokens.
		// blankBudget is not copied.
		this.tokens = accessor.getTokens();
		
		this.limit = accessor.getLimit();
		this.linesRead = accessor.getLinesRead();
	}

	/**
	 * Resets the state of the accessor at a new given offset, doc, etc.
	 * 
	 * @param doc
	 * @param offset
	 */
	public void reset(IDocument doc, int offset)
	{
		this.document = doc;
		this.offset = offset;

		try
		{
			// count the lines skipped between the current line and the new offset
			this.linesRead += getLineNumber() - doc.getLineOfOffset(offset) - 1;
		}
		catch (BadLocationException e)
		{
			this.linesRead = 0;
		}
		
		// reset drops any remaining blank-line allowance.
		this.blankBudget = 0;

		this.loadCurrentLine();
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return copy();
	}

}
