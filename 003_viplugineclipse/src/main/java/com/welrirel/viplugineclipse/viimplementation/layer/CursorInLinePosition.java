/*
 * Keeps the caret's column within its line. The setter turns an absolute document offset into a
 * distance from the start of that offset's line, and setCurrentCursorInLinePosition feeds it the
 * editor's current caret.
 */
package com.welrirel.viplugineclipse.viimplementation.layer;

import com.welrirel.viplugineclipse.DocumentAdapter;
import com.welrirel.viplugineclipse.EditorImplementation;
import com.welrirel.viplugineclipse.viimplementation.util.Line;

public class CursorInLinePosition {

	private final DocumentAdapter documentAdapter;
	private final EditorImplementation editor;
	private int cursorInLinePosition =0;

	public CursorInLinePosition(final EditorImplementation editor, final DocumentAdapter adapter) {
		this.editor = editor;
		this.documentAdapter = adapter;
	}
	
	public void setCurrentCursorInLinePosition() {
		final int pos = this.editor.getCaretPosition();
		this.setCursorInLinePosition(pos);
	}
	
	public int getCursorInLinePosition() {
		return this.cursorInLinePosition;
	}
	
	public void setCursorInLinePosition(final int cursorInLinePos) {
		final Line line = this.documentAdapter.getLineOfOffset(cursorInLinePos);
		// If the offset has no line, the previous column is kept rather than reset.
		if (line != null) {
			this.cursorInLinePosition = cursorInLinePos - line.getOffset();
		}
	}

}
