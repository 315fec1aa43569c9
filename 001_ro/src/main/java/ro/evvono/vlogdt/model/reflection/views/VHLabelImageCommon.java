/*
 * Chooses the tree icon for an xvm object from its object type, taking each image from the shared
 * image cache. It then overlays an array marker at the bottom right for array instances and array
 * ports, and a TLM-port marker at the top right for ports. Null input, the UNKNOWN type and any
 * image missing from the cache give the NONE image.
 */
package ro.evvono.vlogdt.model.reflection.views;

import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmBase;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObjectInstance;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmPort;

public class VHLabelImageCommon {
	
	public static Image imageFor(RfXvmBase xvmObject) {
		Image img = null;

		if (xvmObject == null) {
			return DVTImages.imageCache.get(DVTImages.NONE);
		}

		boolean isArray = false;
		boolean isTlmPort = false;

		switch (RfXvmFactory.getObjectType(xvmObject)) {
			case UNKNOWN :
				img = DVTImages.imageCache.get(DVTImages.NONE);
				break;
				
			case OBJECT :
				img = DVTImages.imageCache.get(DVTImages.OUTLINE_CLASS);
				break;
				
			case COMPONENT :
				img = DVTImages.imageCache.get(DVTImages.XVM_CLASS_COMPONENT);
				break;
				
			case TEST :
				img = DVTImages.imageCache.get(DVTImages.XVM_TEST);
				break;
				
			case ROOT :
				img = DVTImages.imageCache.get(DVTImages.XVM_ROOT);
				break;
	
			case OBJECT_INSTANCE :
				// Object and component instances are cast to RfXvmObjectInstance to read the array
				// flag.
				isArray = ((RfXvmObjectInstance) xvmObject).isArray();
				img = DVTImages.imageCache.get(DVTImages.CLASS_INSTANCE);
				break;
				
			case PORT :
				// PORT sets the TLM flag and then shares the field icon.
				isTlmPort = true;
				// falls through: ports use the field image
			case FIELD :
				// For a plain FIELD the array test passes only when the object is also a port.
				isArray = xvmObject instanceof RfXvmPort && ((RfXvmPort) xvmObject).isArray();
				img = DVTImages.imageCache.get(DVTImages.OUTLINE_FIELD);
				break;
				
			case COMPONENT_INSTANCE :
				isArray = ((RfXvmObjectInstance) xvmObject).isArray();
				img = DVTImages.imageCache.get(DVTImages.XVM_COMPONENT_INSTANCE);
				break;
				
		}

		// Also covers any type with no case in the switch, which leaves the image null.
		if (img == null) {
			return DVTImages.imageCache.get(DVTImages.NONE);
		}

		// The array overlay is applied before the TLM overlay, so a port array gets both
		// decorations on one composed image.
		if (isArray) {
			img = DVTImages.imageCache.get(new DecorationOverlayIcon(img, DVTImages.OVR_ARRAY,
					IDecoration.BOTTOM_RIGHT));
		}

		if (img == null) {
			return DVTImages.imageCache.get(DVTImages.NONE);
		}

		if (isTlmPort) {
			img = DVTImages.imageCache.get(new DecorationOverlayIcon(img, DVTImages.OVR_TLM_PORTS,
					IDecoration.TOP_RIGHT));
		}

		if (img == null) {
			return DVTImages.imageCache.get(DVTImages.NONE);
		}

		return img;
	}	
	
}
