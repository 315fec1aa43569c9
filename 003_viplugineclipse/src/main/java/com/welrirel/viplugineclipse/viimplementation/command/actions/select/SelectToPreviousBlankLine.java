/*
 * Selects from the caret back to the end of a blank line above, counting a run of adjacent blank
 * lines once and stopping at the counted-th run; with too few runs the selection starts at offset
 * 0.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.util.Line;

//------------------------------------------------------------------------------------------------
public class SelectToPreviousBlankLine extends Command
{
	private int _counter;

	//--------------------------------------------------------------------------------------------
	public SelectToPreviousBlankLine(int counter)
	{
		_counter = counter;
	}

	//--------------------------------------------------------------------------------------------
	@Override
	public void execute()
	{
		int cursorPos = editor.getCaretPosition();

		int linenr = document.getLinePosOfOffset(editor.getCaretPosition());

		// Tracks whether the line just below the one being examined is blank, starting with the
		// caret line; a blank caret line also pushes the selection end to that line's end offset.
		boolean isPreviousLineEmpty = (document.getTextOfLinePos(linenr).trim().length() == 0);

		if (isPreviousLineEmpty)
		{
			cursorPos = document.getLine(linenr).getOffsetEnd();
		}

		for (int i = linenr - 1; i >= 0; i--)
		{
			Line line = document.getLine(i);

			String lineText = document.getTextOfLine(line).trim();

			if (lineText.length() == 0)
			{
				if ( ! isPreviousLineEmpty)
				{
					_counter--;

					if (_counter == 0)
					{
						selectionManager.setInternalSelection(line.getOffsetEnd(), cursorPos - line.getOffsetEnd());
						return;
					}
				}

				isPreviousLineEmpty = true;
			}
			else
			{
				isPreviousLineEmpty = false;
			}
		}

		// no empty line found

		selectionManager.setInternalSelection(0, cursorPos);
	}
}
