package ro.evvono.pssdt.model.reflection.views;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.pssdt.model.reflection.RfNamedElement;

/**
 * Class representing the label provider and image provider for the port tree
 * view.
 */
public class VHPortsLabelProvider extends DVTBaseLabelProvider {
	public Image getImage(Object element) {

		// if current row doesn't have a valid value, return none image
		if (!(element instanceof IDVTElementWrapper))
			return DVTImages.imageCache.getImage(DVTImages.NONE);

		// Only wrappers reach here; anything else gets the empty image.
		Object child = ((IDVTElementWrapper) element).getRfElement();

		// if label is a reflection object, return its own image
		if (child instanceof RfNamedElement) {

			return ((RfNamedElement) child).getImage();
		}

		return DVTImages.imageCache.getImage(DVTImages.NONE);
	}

	/**
	 * 
	 * @see org.eclipse.jface.viewers.LabelProvider#getText(Object)
	 */
	@Override
	public String getText(Object element) {

		// if current row doesn't have a valid value, return empty string
		if (!(element instanceof IDVTElementWrapper))
			return "";
		Object child = ((IDVTElementWrapper) element).getRfElement();

		// if current element is a String, simply show this String
		if (child instanceof String)
			return (String) child;

		// return the name of the reflection object
		return ((RfNamedElement) child).getName();
	}

}
