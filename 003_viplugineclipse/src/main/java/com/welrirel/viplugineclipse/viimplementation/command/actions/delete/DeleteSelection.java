package com.welrirel.viplugineclipse.viimplementation.command.actions.delete;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.command.actions.YankSelection;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.CheckValidCursorPosition;
import com.welrirel.viplugineclipse.viimplementation.util.Line;
import com.welrirel.viplugineclipse.viimplementation.util.Region;

/**
 * The delete action to operate on the current selection in the document
 * 
 */
public class DeleteSelection extends Command {
	/**
	 * The register to yank the deleted text to
	 */
	private final String _register;
	/**
	 * Whether or not the cursor position is checked after deletion
	 */
	private final boolean _checkValidCursorPos;

	/**
	 * @param register             The register to yank the deleted text to
	 * @param checkValidCursorPos If the cursor position shall be checked after
	 *                             deletion
	 */
	public DeleteSelection(final String register, final boolean checkValidCursorPos) {
		_register = register;
		_checkValidCursorPos = checkValidCursorPos;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void execute() {
		final Region selection = this.selectionManager.getSelection();

		// Yank first, so the register receives the text before it is removed.
		new YankSelection(this._register).execute();

		// Decided before the replace, because the offsets refer to the document as it is now.
		final boolean deletePreviousDelimiter = this.isRegionAtDocumentEnd(selection);

		int start = Math.max(selection.getOffset(), 0);
		// Despite its name this holds the length to remove, not an end offset.
		int end = selection.getLength();
		// Take the previous line's delimiter with it, so no empty last line is left; with "\n"
		// start moves back 1 and the length grows by 1.
		if (deletePreviousDelimiter) {
			final int previousLinePos = this.document.getLinePosOfOffset(selection.getOffset()) - 1;
			final int delimiterLength = this.document.getLine(previousLinePos).getDelimiter().length();
			start -= delimiterLength;
			end += delimiterLength;
		}

		this.document.replace(start, end, ""); //$NON-NLS-1$
		this.selectionManager.resetSelection();
		this.editor.setCaretPosition(start);
		if (this._checkValidCursorPos) {
			// After the delete the caret can sit on a delimiter; this moves it back onto the last
			// character of the line.
			new CheckValidCursorPosition().execute();
		}
	}

	/**
	 * Checks whether the selection starts at a line beginning and reaches the
	 * end of the document, so the previous line delimiter has to be deleted too
	 * 
	 * @param selection The selection to check
	 * @return True if the previous delimiter has to be deleted
	 */
	public boolean isRegionAtDocumentEnd(final Region selection) {
		// True only when the selection ends exactly at the document length and starts at the
		// offset of one of the tested lines. Any match has a previous line, so execute always
		// reads a valid line.
		boolean deletePreviousDelimiter = false;
		int lines = this.document.getNumberOfLines();
		for (int i = 1; i < lines; i++) {
			Line line = this.document.getLine(i);
			if ((selection.getOffset() == line.getOffset()) && (selection.getOffsetEnd() == this.document.getLength())) {
				deletePreviousDelimiter = true;
				break;
			}
		}
		return deletePreviousDelimiter;
	}
}
