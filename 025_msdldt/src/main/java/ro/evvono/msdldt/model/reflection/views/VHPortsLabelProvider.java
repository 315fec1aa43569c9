/*
 * Labels entries in the ports list. The icon comes from the wrapped named element's image and the
 * text from a wrapped String or the element's name. Anything that is not an IDVTElementWrapper
 * gets the placeholder icon and empty text.
 */
package ro.evvono.msdldt.model.reflection.views;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.msdldt.model.reflection.RfNamedElement;

public class VHPortsLabelProvider extends DVTBaseLabelProvider {
	public Image getImage(Object element) {
		if (!(element instanceof IDVTElementWrapper)) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
		IDVTElementWrapper wrapper = (IDVTElementWrapper) element;
		Object obj = wrapper.getRfElement();
		if (obj instanceof RfNamedElement) {
			return ((RfNamedElement) obj).getImage();
		} else
			return DVTImages.imageCache.getImage(DVTImages.NONE);
	}

	public String getText(Object element) {
		if (!(element instanceof IDVTElementWrapper)) {
			return "";
		}
		IDVTElementWrapper wrapper = (IDVTElementWrapper) element;
		Object obj = wrapper.getRfElement();
		if (obj instanceof String) {
			return (String) obj;
		}
		// Any wrapped element that is not a String must be an RfNamedElement, or the cast fails.
		return ((RfNamedElement) obj).getName();
	}
}
