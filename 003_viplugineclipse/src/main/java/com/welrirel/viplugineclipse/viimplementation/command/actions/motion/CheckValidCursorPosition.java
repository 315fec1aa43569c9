package com.welrirel.viplugineclipse.viimplementation.command.actions.motion;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.util.Line;

/**
 * The moving to a valid cursor position action
 * 
 */
public class CheckValidCursorPosition extends Command {
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void execute() {
		// An empty document has no line to clamp against.
		if (this.document.isEmpty()) {
			return; // nothing to do in an empty document
		}
		final int cursorPos = this.editor.getCaretPosition();
		final Line line = this.document.getLineOfOffset(cursorPos);
		// Last character of the line, not past it. For "abc\n" at offset 10 this is 12; an empty
		// line gives its own offset.
		final int maxLineOffset = line.getOffset() + Math.max(0, line.getLengthWithoutDelimiter() - 1);

		if (cursorPos > maxLineOffset) {
			this.editor.setCaretPosition(maxLineOffset);
		}
	}
}
