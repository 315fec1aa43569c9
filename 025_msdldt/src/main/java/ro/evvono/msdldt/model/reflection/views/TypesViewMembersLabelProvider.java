/*
 * Label provider for the members list that shows each named element's own image, with no fallback
 * icon and no decoration.
 */
package ro.evvono.msdldt.model.reflection.views;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.DVTRfLabelProvider;

public class TypesViewMembersLabelProvider extends DVTRfLabelProvider {
	
	public Image getNamedElementImage(IRfNamedElement element) {
		return element.getImage();
	}
}
