/*
 * Adds an extra overlay to outline icons for definitions that are local to a method. decorate
 * unwraps tree wrappers and then sends definitions and other named elements to separate helpers.
 * refresh posts a label change event to the UI thread so that viewers redraw the given elements.
 */
package ro.evvono.msdldt.ui.editor.outline;

import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfMethod;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.views.RfTreeElementWrapper;

public class OverlayLabelDecorator extends LabelProvider implements ILightweightLabelDecorator {
    public static final String ID = "ro.evvono.msdldt.LayerLabelDecorator";

    @Override
    public void decorate(Object element, IDecoration decoration) {
        if (element instanceof RfTreeElementWrapper) {
            element = ((RfTreeElementWrapper) element).getRfElement();
        }
        // Definitions are checked first, so an element that matches both types takes only the
        // definition branch.
        if (element instanceof RfDefElement) {
            decorateRfDefElement((RfDefElement) element, decoration);
        }
        else if (element instanceof RfNamedElement) {
            decorateRfNamedElement((RfNamedElement) element, decoration);
        }
    }

    private void decorateRfDefElement(RfDefElement def, IDecoration decoration) {
        // Only definitions that are not exported and whose scope owner is a method get this
        // overlay. It sits top-right, apart from the top-left corner used by the access overlay.
        if ((!def.isExported()) && (def.getScopeOwner() instanceof RfMethod)) {
            decoration.addOverlay(DVTImages.OVR_ALSO, IDecoration.TOP_RIGHT);
        }

    }

    private void decorateRfNamedElement(RfNamedElement def, IDecoration decoration) {
    }

    /**
     * The event is fired asynchronously on the display thread, so this can be called from outside
     * the UI thread.
     */
    public void refresh(final Object[] elements) {
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
            public void run() {
                fireLabelProviderChanged(new LabelProviderChangedEvent(OverlayLabelDecorator.this, elements));
            }
        });
    }

}
