/*
 * Selects from the caret through the end of the counted-th word, or WORD when _fullWord is set, by
 * letting the word-separator helper find each end in turn and then making the end exclusive. A
 * single-count selection is clamped so it never passes the end of the caret's line, line break
 * excluded.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.util.Line;

//------------------------------------------------------------------------------------------------
public class SelectToWordEnd extends Command
{
	private final int _counter;
	private final boolean _fullWord;
	private final boolean _selectUntilLastEndCharacter;

	//--------------------------------------------------------------------------------------------
	public SelectToWordEnd(int counter, boolean fullWord, boolean selectUntilLastEndCharacter)
	{
		_counter = counter;
		_fullWord = fullWord;
		_selectUntilLastEndCharacter = selectUntilLastEndCharacter;
	}

	//--------------------------------------------------------------------------------------------
	@Override
	public void execute()
	{
		int start = editor.getCaretPosition();
		int end = start;

		String text = document.get();

		if (_fullWord)
		{
			end = getEndOfCurrentWORD(_counter, end, text);
		}
		else
		{
			end = getEndOfCurrentWord(_counter, end, text);
		}

		// get the end of the word (not included)
		end++;

		// Example: caret at 4 and a word ending at 7 give end 8 and length 4; if the line text
		// ends at 6, the length shrinks to 2.
		if (_counter == 1)
		{
			// end should not be across the end of the line
			Line line = document.getLineOfOffset(start);

			end = Math.min(end, line.getOffsetEndWithoutDelimiter());
		}

		int length = end - start;

		selectionManager.setInternalSelection(start, length);
	}

	//--------------------------------------------------------------------------------------------
	private int getEndOfCurrentWord(int counter, int startPos, String text)
	{
		// Starting one before startPos and stepping forward each round makes the first search
		// begin at the caret and each later one begin just past the previous end.
		int newPos = startPos - 1;

		for (int i = 0; i < counter; i++)
		{
			// force the move of at least one character
			newPos++;

			newPos = viLayer.getWordSeparatorUtils().getEndOfCurrentWord(
				text, newPos, _selectUntilLastEndCharacter, false);
		}

		return newPos;
	}

	//--------------------------------------------------------------------------------------------
	private int getEndOfCurrentWORD(int counter, int startPos, String text)
	{
		// Unlike the word variant, each call is handed the previous result unchanged.
		int newPos = startPos;

		for (int i = 0; i < counter; i++)
		{
			newPos = viLayer.getWordSeparatorUtils().getEndOfCurrentWORD(text, newPos);
		}

		return newPos;
	}
}
