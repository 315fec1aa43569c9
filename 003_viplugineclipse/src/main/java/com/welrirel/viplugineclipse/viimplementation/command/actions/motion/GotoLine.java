package com.welrirel.viplugineclipse.viimplementation.command.actions.motion;

import com.welrirel.viplugineclipse.viimplementation.util.Line;

/**
 * The jumping to a certain line and column action
 * 
 */
public class GotoLine extends MotionCommand {
	/**
	 * Move to line begin
	 */
	public static final int LINEBEGIN = 0;
	/**
	 * Move to a column
	 */
	public static final int NORMAL = 1;
	/**
	 * Move to the first character
	 */
	public static final int FIRSTCHAR = 2;

	private final int _mode;
	private final boolean _saveJump;

	/**
	 * @param linenr
	 *            The line number to jump to
	 * @param mode
	 *            The jumping mode
	 * @param saveJump
	 *            If a jump shall be stored to the bookmarks for going back
	 */
	public GotoLine(final int linenr, final int mode, final boolean saveJump) {
		// The counter holds the target line, 0-based.
		super(linenr);
		this._mode = mode;
		this._saveJump = saveJump;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void execute() {
		// An empty document gives no jump and stores no bookmark.
		if (this.document.isEmpty()) {
			return;
		}

		if (this._saveJump) {
			// Store the jump mark before moving, so it records the old position.
			this.viLayer.getBookmarkHandler().add("'");
		}

		// Clamp into the document: -3 becomes 0, and 100 in a 20-line document becomes 19.
		int linenr = Math.max(0, this._counter);
		linenr = Math.min(linenr, this.document.getNumberOfLines() - 1);

		final Line line = this.document.getLine(linenr);
		int newPos = line.getOffset();

		if (this._mode == NORMAL) {
			final int cursorInLinePosition = this.viLayer.getCursorInLinePosition().getCursorInLinePosition();
			final int maxLineOffset = Math.max(0, line.getLengthWithoutDelimiter() - 1);
			// Keep the remembered column but never pass the last character; column 8 on "abc"
			// lands on offset + 2.
			newPos += Math.min(cursorInLinePosition, maxLineOffset);
		}

		this.editor.setCaretPosition(newPos);

		if (this._mode == FIRSTCHAR) {
			// The caret must already be on the target line, because this moves within the current
			// line.
			new MoveToFirstChar().execute();
			// remember the new column for following vertical moves
			this.viLayer.getCursorInLinePosition().setCurrentCursorInLinePosition();
		}
	}
}
