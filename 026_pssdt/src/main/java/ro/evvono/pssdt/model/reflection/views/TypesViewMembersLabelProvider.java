/*
 * Label provider whose icon for a named element is the image that the element itself reports.
 */
package ro.evvono.pssdt.model.reflection.views;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.DVTRfLabelProvider;

public class TypesViewMembersLabelProvider extends DVTRfLabelProvider {
	
	public Image getNamedElementImage(IRfNamedElement element) {
		return element.getImage();
	}
}
