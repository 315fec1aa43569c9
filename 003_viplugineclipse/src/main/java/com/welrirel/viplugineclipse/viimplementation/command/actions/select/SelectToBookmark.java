package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.util.Region;

/**
 * Selects rows or characters from the current cursor position to the given bookmark. It is
 * supported to mark character positions and row positions.
 * <p>
 * Depending on the type (line or character), and the include-delimiter switch, it will either
 * forward this command to the counterpart (i.e. line selection) or handle it itself.
 * 
 * 
 */

public class SelectToBookmark extends Command {

	public final static int LINE = 0;
	public final static int CHARACTER = 1;

	private final int _pos;
	private final int _type;
	private final boolean _includeDelimiter;

	public SelectToBookmark(final char mark, final int type,
			final boolean _includeDelimiter) {
		// The mark position is read once, at construction. Later moves of the bookmark are not
		// seen by execute.
		_pos = viLayer.getBookmarkHandler().getPosition(String.valueOf(mark));
		_type = type;
		this._includeDelimiter = _includeDelimiter;
	}

	@Override
	public void execute() {
		// -1 means the mark has no position, so nothing is selected.
		if (_pos == -1)
			return;

		final int startPos = editor.getCaretPosition();

		if (_type == LINE) {
			final int startLine = document.getLinePosOfOffset(startPos);
			final int endLine = document.getLinePosOfOffset(_pos);

			int direction;
			int lines;

			// SelectLines UP adds the caret line on its own, so the difference alone is passed.
			// Caret line 10 and mark line 7 give 3, selecting lines 7 to 10.
			if (endLine - startLine < 0) {
				direction = SelectLines.UP;
				lines = startLine - endLine;
			} else {
				direction = SelectLines.DOWN;
				// DOWN counts the caret line as one of the lines, hence +1.
				lines = endLine - startLine + 1;
			}

			if (lines == -1) {
				return;
			}

			new SelectLines(lines, direction, _includeDelimiter).execute();
		} else {
			// The length is negative when the mark lies before the caret. The region is normalized
			// before it is set.
			final Region region = new Region(startPos, _pos - startPos);
			selectionManager.setInternalSelection(Region.normalize(region));
		}

	}

}
