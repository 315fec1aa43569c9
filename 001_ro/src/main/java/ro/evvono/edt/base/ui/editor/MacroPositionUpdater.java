package ro.evvono.edt.base.ui.editor;

import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.DefaultPositionUpdater;
import org.eclipse.jface.text.DocumentEvent;

public class MacroPositionUpdater extends DefaultPositionUpdater {
	public MacroPositionUpdater(String category) {
		super(category);
	}

	@Override
	protected boolean f() {
		int start = c;
		int end = start + d;
		int offset = a.offset;
		int lastPositionOffset = a.offset + a.length;
		// the position is deleted whenever the changed range overlaps it
		if ((start <= offset && end > offset) && (end <= lastPositionOffset)
				|| (start > offset && end < lastPositionOffset)
				|| (start >= offset && start < lastPositionOffset && end >= lastPositionOffset)
				|| (start <= offset && end >= lastPositionOffset)) {
			a.delete();
			try {
				f.removePosition(a(), a);
			} catch (BadPositionCategoryException x) { }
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
