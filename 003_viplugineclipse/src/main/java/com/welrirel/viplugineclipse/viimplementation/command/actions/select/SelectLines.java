package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.util.Line;

/**
 * Selects counter lines cursor is on, counter lines after the current position (new line feed
 * delimiters included), or till the end of the file if there are less than counter lines.
 * 
 */

public class SelectLines extends Command {
	/**
	 * Direction constants for the generic "go n lines in given direction"
	 * argument.
	 */
	public static final int UP = 0;
	/**
	 * Direction values are compared against the direction argument of the constructors.
	 */
	public static final int DOWN = 1;

	private final int _lines;
	private final boolean _includeDelimiter;
	private final int _direction;

	public SelectLines(final int lines, final int direction,
			final boolean includeDelimiter) {
		_lines = lines;
		_includeDelimiter = includeDelimiter;
		_direction = direction;
	}

	public SelectLines(final int direction, final boolean includeDelimiter) {
		// Requests as many lines as the document has. The count is clamped to the document bounds
		// in execute.
		_lines = document.getNumberOfLines();
		_includeDelimiter = includeDelimiter;
		_direction = direction;
	}

	@Override
	public void execute() {
		// An empty document yields no selection.
		if (document.isEmpty()) {
			return;
		}

		final int cursorPos = editor.getCaretPosition();

		Line startLine;
		Line endLine;

		if (_direction == DOWN) {
			startLine = document.getLineOfOffset(cursorPos);
			final int startLinePos = document.getLinePosOfOffset(cursorPos);
			// DOWN counts the caret line as the first. Caret line 4 with 3 lines selects lines 4
			// to 6, clamped to the last line.
			int endLinePos = startLinePos + _lines - 1;
			endLinePos = Math.min(endLinePos, document.getNumberOfLines() - 1);
			endLine = document.getLine(endLinePos);
		} else {
			final int endLinePos = document.getLinePosOfOffset(cursorPos);
			endLine = document.getLine(endLinePos);
			// UP takes _lines lines above the caret line plus the caret line itself. Caret line 4
			// with 2 lines selects lines 2 to 4, not going above line 0.
			int startLinePos = endLinePos - _lines;
			if (startLinePos < 0) {
				startLinePos = 0;
			}
			startLine = document.getLine(startLinePos);
		}

		final int start = startLine.getOffset();
		// The end is taken after the end line's delimiter. When a delimiter is unwanted, its
		// length is removed.
		int length = endLine.getOffset() + endLine.getLength() - start;
		if (!_includeDelimiter) {
			length = length - endLine.getDelimiter().length();
		}

		selectionManager.setInternalSelection(start, length);
	}

}
