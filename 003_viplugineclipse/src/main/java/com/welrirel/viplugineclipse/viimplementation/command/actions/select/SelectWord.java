/*
 * Selects counter words or WORDs forward or backward from the caret and hands the range to the
 * selection manager. For aw and aW the start is first moved back to the previous word's beginning,
 * searching from one past the caret, before selecting forward. Backward selections are measured
 * from the start and then shifted left by their own length.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.util.Line;

//------------------------------------------------------------------------------------------------
public class SelectWord extends Command
{

	private final int counter;
	private final boolean forward;
	private final boolean word;
	private final boolean selectFromWordBegin;

	/**
	 * @param word
	 *            select a word or a WORD
	 */
	public SelectWord(final int counter, final boolean forward,
		final boolean word, boolean selectFromWordBegin)
	{
		this.counter = counter;
		this.forward = forward;
		this.word = word;
		this.selectFromWordBegin = selectFromWordBegin;
	}

	@Override
	public void execute()
	{
		int start = editor.getCaretPosition();

		if (selectFromWordBegin)
		{
			// aw or aW
			// calculate the previous word (to include word-separator) before selecting
			// forward!
			if (word)
			{
				start = viLayer.getWordSeparatorUtils().getPreviousWORD(document.get(), start + 1);
			}
			else
			{
				start = viLayer.getWordSeparatorUtils().getPreviousWord(document.get(), start + 1);
			}

			// A result of -1 from the helper is treated as the document start.
			if (start == -1)
			{
				start = 0;
			}
		}

		int length;

		if (forward)
		{
			length = selectWordForward(start, word);
		}
		else
		{
			length = selectWordBackward(start, word);
			start = start - length;
		}

		selectionManager.setInternalSelection(start, length);
	}

	private int selectWordForward(final int start, final boolean fullWord)
	{
		int end = start;

		String text = document.get();

		for (int i = 0; i < counter; i++)
		{
			if (fullWord)
			{
				end = viLayer.getWordSeparatorUtils().getNextWORD(text, end);
			}
			else
			{
				end = viLayer.getWordSeparatorUtils().getNextWord(text, end);
			}
		}

		// With a count of one, the end may not pass the text end of the start line.
		if (counter == 1)
		{
			// end should not be across the end of the line
			Line line = document.getLineOfOffset(start);
			end = Math.min(end, line.getOffset() + line.getLengthWithoutDelimiter());
		}

		// An end landing exactly on a line's first offset is pulled back to the previous line's
		// text end, leaving the line break out: start 10, next word at line offset 20, previous
		// line text ending at 19 gives length 9.
		Line line = document.getLineOfOffset(end);
		if (line.getOffset() == end)
		{
			int linePos = document.getLinePosOfOffset(end);

			if (linePos > 0)
			{
				end = document.getLine(linePos - 1).getOffsetEndWithoutDelimiter();
			}
		}

		return end - start;
	}

	private int selectWordBackward(final int start, final boolean fullWord)
	{
		String text = document.get();
		int end = start;

		// Clamping keeps the search start inside the text when the caret sits at the very end.
		end = Math.min(end, text.length() - 1);
		for (int i = 0; i < counter; i++)
		{
			if (fullWord)
			{
				end = viLayer.getWordSeparatorUtils().getPreviousWORD(text, end);
			}
			else
			{
				end = viLayer.getWordSeparatorUtils().getPreviousWord(text, end);
			}
			if (end == -1)
			{
				end = 0;
			}
		}

		return start - end;
	}

}
