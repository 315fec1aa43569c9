/*
 * Adds an access overlay to the top-left corner of outline tree icons for field entries. decorate
 * accepts only RfTreeElementWrapper nodes. It unwraps the reflected element and follows a
 * definition to its scope owner. It then picks a private, protected or public overlay from the
 * field's replaceable and instanceable flags. refresh lets callers ask viewers to redraw chosen
 * elements by firing a label change on the UI thread.
 */
package ro.evvono.msdldt.ui.editor.outline;

import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.msdldt.model.reflection.FieldModifier;
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfField;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.views.RfTreeElementWrapper;

public class AccessLabelDecorator extends LabelProvider implements ILightweightLabelDecorator {
    public static final String ID = "ro.evvono.msdldt.AccessLabelDecorator";

    @Override
    public void decorate(Object element, IDecoration decoration) {
        if (element instanceof RfTreeElementWrapper) {
            decorateRfDefElement((RfTreeElementWrapper) element, decoration);
        }
    }

    /**
     * A definition is replaced by its scope owner, so the overlay reflects the field that the
     * definition belongs to. Anything that does not end up as an RfField gets no overlay.
     */
    private void decorateRfDefElement(RfTreeElementWrapper def, IDecoration decoration) {
        Object element = def.getRfElement();
        if (element instanceof RfDefElement) {
            element = ((RfDefElement) element).getScopeOwner();
        }

        if (element instanceof RfField) {
            // The wrapper decides, node by node, whether access overlays are shown at all.
            if (!def.getAccessDecoratorEnable()) {
                return;
            }
            final RfNamedElement namedElement = (RfNamedElement) element;
            if (!(namedElement instanceof RfField)) {
                return;
            }
            final RfField field = (RfField) namedElement;
            final FieldModifier fieldModifier = field.getModifier();
            // Coverage entries, coverage group ports, parameters and indexes get no access
            // overlay.
            if (fieldModifier == FieldModifier.COVERCROSS || fieldModifier == FieldModifier.COVERPOINT || fieldModifier == FieldModifier.COVERGROUP_PORT || fieldModifier == FieldModifier.PARAMETER || fieldModifier == FieldModifier.INDEX) {
                return;
            }

            // Replaceable is tested first, so an element that is both replaceable and instanceable
            // gets the private overlay.
            if (namedElement.isReplaceable()) {
                decoration.addOverlay(DVTImages.OVR_PRIVATE, IDecoration.TOP_LEFT);
            }
            else if (namedElement.isInstanceable()) {
                decoration.addOverlay(DVTImages.OVR_PROTECTED, IDecoration.TOP_LEFT);
            }
            else {
                decoration.addOverlay(DVTImages.OVR_PUBLIC, IDecoration.TOP_LEFT);
            }
        }
    }

    /**
     * asyncExec queues the event on the display thread, so any thread may call this. The method
     * returns before the listeners run.
     */
    public void refresh(final Object[] elements) {
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
            public void run() {
                fireLabelProviderChanged(new LabelProviderChangedEvent(AccessLabelDecorator.this, elements));
            }
        });
    }

}
