package ro.evvono.msdldt.model.reflection.views;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;

/**
 * Used for top view selection dialog.
 *
 */
public class VHTopDialogLabelProvider extends VHLabelProvider {
	/**
	 * This overrides the inherited hierarchy icons: only history items get the unit icon.
	 */
	public Image getImage(Object element) {
		if (!(element instanceof VHHistoryItem)) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}

		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_UNIT);

	}

	public String getText(Object element) {
		if (!(element instanceof VHHistoryItem)) {
			return "";
		}
		// This is the component name from VHHistoryItem.toString, not the bracketed project label.
		return element.toString();
	}
}
