/*
 * Position updater that removes a tracked position whenever an edit's replaced range overlaps it,
 * so it does not only drop positions that an edit covers completely.
 */
package ro.evvono.edt.base.ui.editor;

import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.DefaultPositionUpdater;
import org.eclipse.jface.text.DocumentEvent;

public class MacroPositionUpdater extends DefaultPositionUpdater {
	public MacroPositionUpdater(String category) {
		super(category);
	}

	@Override
	protected boolean notDeleted() {
		// Example with a position at offset 10 and length 5: a two-character edit at 12 is
		// deleted, an edit at 15 keeps it, an edit covering 8 to 10 keeps it, and an empty
		// insertion at 12 deletes it.
		int start = fOffset;
		int end = start + fLength;
		int offset = fPosition.offset;
		int lastPositionOffset = fPosition.offset + fPosition.length;
		// the position is deleted whenever the changed range overlaps it
		if ((start <= offset && end > offset) && (end <= lastPositionOffset)
				|| (start > offset && end < lastPositionOffset)
				|| (start >= offset && start < lastPositionOffset && end >= lastPositionOffset)
				|| (start <= offset && end >= lastPositionOffset)) {
			fPosition.delete();
			try {
				// A missing category is ignored; the position is already marked deleted.
				fDocument.removePosition(getCategory(), fPosition);
			} catch (BadPositionCategoryException x) { }
			// Returning false stops the base update from shifting this position.
			return false;
		} else {
			return true;
		}
	}
	
	@Override
	public void update(DocumentEvent event) {
		super.update(event);
	}
}
