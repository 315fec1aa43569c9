/*
 * Grows the current internal selection until it reaches a given offset, moving only the end that
 * lies on the offset's side.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions;

import com.welrirel.viplugineclipse.viimplementation.util.Region;

public class ExtendSelectionToOffset extends Command {
	private final int _offset;
	
	public ExtendSelectionToOffset(int offset) {
		_offset = offset;
	}

	@Override
	public void execute() {
		Region selection = selectionManager.getSelection();
		
		int startOffset = selection.getOffset();
		int endOffset = selection.getOffset() + selection.getLength();
		
		// An offset inside or on the selection leaves it unchanged. With a selection at 5 of
		// length 5 (5..10), offset 12 gives 5..12 (length 7) and offset 2 gives 2..10 (length 8).
		if (endOffset < _offset) {
			endOffset = _offset;
		} else if (startOffset > _offset) {
			startOffset = _offset;
		}
		
		selectionManager.setInternalSelection(startOffset, endOffset - startOffset);
	}

}
