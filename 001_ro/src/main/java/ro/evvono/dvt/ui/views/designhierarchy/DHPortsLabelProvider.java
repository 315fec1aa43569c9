/*
 * Chooses the icon and text for each row of a ports list in the design hierarchy views. Objects
 * that are not element wrappers get the NONE image and empty text.
 */
package ro.evvono.dvt.ui.views.designhierarchy;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IMembersLabelProvider;

public class DHPortsLabelProvider extends DVTBaseLabelProvider implements IMembersLabelProvider {
	protected boolean enabled;

	@Override
	public Image getImage(Object obj) {
		if (!(obj instanceof IDVTElementWrapper)) {
			return DVTImages.imageCache.get(DVTImages.NONE);
		}

		Object element = ((IDVTElementWrapper) obj).getRfElement();

		if (element instanceof HierarchicalElement) {
			// A hierarchical element is reduced to its first segment, so the port or named element
			// at its head decides the icon.
			element = ((HierarchicalElement) element).getFirstSegment();
		}

		if (element instanceof IRfPortElement) {
			IRfPortElement port = (IRfPortElement) element;

			// Directional ports are tested first, so a port that reports a direction uses its own
			// image even if it is also a modport or interface port.
			if (port.isInput() || port.isOutput() || port.isInout()) {
				return port.getImage();
			} else if (port.isModportPort()) {
				return DVTImages.imageCache.get(DVTImages.OUTLINE_MODPORT);
			} else if (port.isInterfacePort()) {
				return DVTImages.imageCache.get(DVTImages.OUTLINE_INTERFACE_PORT);
			} else {
				return DVTImages.imageCache.get(DVTImages.OUTLINE_NODIR_PORT);
			}
		} else if (element instanceof IRfNamedElement) {
			return ((IRfNamedElement) element).getImage();
		}
		return DVTImages.imageCache.get(DVTImages.NONE);
	}

	@Override
	public String getText(Object obj) {
		if (!(obj instanceof IDVTElementWrapper)) {
			return "";
		}

		Object element = ((IDVTElementWrapper) obj).getRfElement();

		// A wrapper holding a plain String shows that string unchanged.
		if (element instanceof String) {
			return (String) element;
		} else if (!(element instanceof IRfNamedElement)) {
			return "";
		}

		return DHViewUtils.elementLabel((IRfNamedElement) element);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	protected ElementPath joinPath(String path1, String path2) {
		// The arguments are used in reverse: path2 is split on "/" and path1 is appended as the
		// last segment, so joinPath("clk", "top/u1") gives top, u1, clk.
		return ElementPath.join(ElementPath.from(path2, "/"), path1);
	}

}
