package ro.evvono.pssdt.model.reflection.views;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;

/**
 * A <code>LabelProvider</code> that computes labels and images
 * for history items in the top selection dialog.
 */

public class VHTopDialogLabelProvider extends VHLabelProvider {

	@Override
	public Image getImage(Object element) {
		// Only history items get the unit icon; everything else gets the empty image.
		if (!(element instanceof VHHistoryItem))
			return DVTImages.imageCache.getImage(DVTImages.NONE);

		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_UNIT);
	}

	@Override
	public String getText(Object element) {
		if (!(element instanceof VHHistoryItem))
			return "";

		VHHistoryItem item = (VHHistoryItem) element;
		// Shows just the component name, not the "[project] component" label the item was built
		// with.
		return item.toString();
	}
}
