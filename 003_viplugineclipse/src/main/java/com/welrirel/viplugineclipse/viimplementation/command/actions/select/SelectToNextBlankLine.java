package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.util.Line;

/**
 * Selects from the cursor position to the counter-th next blank line, or to the end of the document
 * if there are fewer blank lines.
 * 
 * 
 */

public class SelectToNextBlankLine extends Command {
	
    private int _counter;

	public SelectToNextBlankLine(final int counter) {
		_counter = counter;
	}

	@Override
	public void execute() {
		
		final int cursorPos = editor.getCaretPosition();

		// find the next blank line after the line the cursor is on
		final int linenr = document.getLinePosOfOffset(editor.getCaretPosition());
		// A caret on a blank line does not count that blank run as the first hit.
		boolean isPreviousLineEmpty = document.getTextOfLinePos(linenr).trim().length() == 0;

		for (int i = linenr + 1; i < document.getNumberOfLines(); i++) {
			final Line line = document.getLine(i);
			final String lineText = document.getTextOfLine(line).trim();
			if (lineText.length() == 0) {
				// empty line found
				if (!isPreviousLineEmpty) {
					_counter--;
					if (_counter == 0) {
						// Ends at the blank line's offset, so the blank line itself is not
						// selected.
						selectionManager.setInternalSelection(cursorPos, line.getOffset() - cursorPos);
						return;
					}
				}
				isPreviousLineEmpty = true;
			} else {
				isPreviousLineEmpty = false;
			}
		}
		
		// With fewer blank lines than the count, the selection runs to the end of the last line.
		final Line line = document.getLine(document.getNumberOfLines() - 1);
		selectionManager.setInternalSelection(cursorPos, line.getOffsetEnd() - cursorPos);
	}

}
