/*
 * Gives icons and labels to the entries of the Verification Hierarchy ports list. Only element
 * wrappers are handled; anything else gets no icon and an empty label.
 */
package ro.evvono.vlogdt.model.reflection.views;

import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.designhierarchy.DHPortsLabelProvider;
import ro.evvono.vlogdt.interpreter.views.verification.hierarchy.XXVMComponent;
import ro.evvono.vlogdt.interpreter.views.verification.hierarchy.XXVMPortComponent;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmVifPort;

public class VHXVLOGPortsLabelProvider extends DHPortsLabelProvider {

    @Override
    public Image getImage(Object obj) {
        Object elem;

        if (!(obj instanceof IDVTElementWrapper)) {
            return DVTImages.imageCache.getImage(DVTImages.NONE);
        }

        // Field icon used as the base under the TLM ports overlay, which port components and plain
        // components both show at the top right. Virtual interface ports use their own icon
        // instead.
        Image baseImage = DVTImages.imageCache.getImage(DVTImages.OUTLINE_FIELD);

        elem = ((IDVTElementWrapper) obj).getRfElement();
        if (elem instanceof RfXvmVifPort) {
            return DVTImages.imageCache.getImage(DVTImages.XVM_VIRTUAL_INTERFACE);
        } else if (elem instanceof XXVMPortComponent) {
            return DVTImages.imageCache.getImage(new DecorationOverlayIcon(baseImage, DVTImages.OVR_TLM_PORTS,
                    IDecoration.TOP_RIGHT));
        } else if (elem instanceof XXVMComponent) {
            return DVTImages.imageCache.getImage(new DecorationOverlayIcon(baseImage, DVTImages.OVR_TLM_PORTS,
                    IDecoration.TOP_RIGHT));
        } else {
            return DVTImages.imageCache.getImage(DVTImages.NONE);
        }
    }

    @Override
    public String getText(Object obj) {
        Object elem;

        if (!(obj instanceof IDVTElementWrapper)) {
            return "";
        }

        elem = ((IDVTElementWrapper) obj).getRfElement();
        // Plain string elements are shown as they are, virtual interface ports use their toString
        // text, and components read name : typeName, for example env : my_env.
        if (elem instanceof String) {
            return (String) elem;
        } else if (elem instanceof RfXvmVifPort) {
            return elem.toString();
        } else if (elem instanceof XXVMPortComponent) {
            return ((XXVMPortComponent) elem).getName() + " : " //$NON-NLS-1$
                    + ((XXVMPortComponent) elem).getTypeName();
        } else if (elem instanceof XXVMComponent) {
            return ((XXVMComponent) elem).getName() + " : " //$NON-NLS-1$
                    + ((XXVMComponent) elem).getTypeName();
        } else {
            return "";
        }
    }
}
