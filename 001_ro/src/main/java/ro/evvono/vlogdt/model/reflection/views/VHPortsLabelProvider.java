/*
 * Labels rows in an xvm ports list. Both methods expect a wrapper and read its reflection element.
 * Virtual-interface ports get their own icon, other ports get the common xvm icon, strings are
 * shown as they are and ports by their string form. Anything else gets the NONE image or empty
 * text.
 */
package ro.evvono.vlogdt.model.reflection.views;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.designhierarchy.DHPortsLabelProvider;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmPort;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmVifPort;

public class VHPortsLabelProvider extends DHPortsLabelProvider {
	@Override
	public Image getImage(Object element) {
		if (!(element instanceof IDVTElementWrapper)) {
			return DVTImages.imageCache.get(DVTImages.NONE);
		}

		Object obj = ((IDVTElementWrapper) element).getRfElement();
		// Checked before the general port case, so virtual-interface ports keep their own icon.
		if (obj instanceof RfXvmVifPort) {
			return DVTImages.imageCache.get(DVTImages.XVM_VIRTUAL_INTERFACE);
		}

		if (!(obj instanceof RfXvmPort)) {
			return DVTImages.imageCache.get(DVTImages.NONE);
		}

		return VHLabelImageCommon.imageFor((RfXvmPort) obj);
	}

	@Override
	public String getText(Object element) {
		if (!(element instanceof IDVTElementWrapper)) {
			return "";
		}

		Object obj = ((IDVTElementWrapper) element).getRfElement();
		if (obj instanceof String) {
			return (String) obj;
		}

		if (!(obj instanceof RfXvmPort)) {
			return "";
		}

		String text = ((RfXvmPort) obj).toString();
		// A null string form is shown as empty text.
		if (text == null) {
			return "";
		}

		return text;
	}
}
