/*
 * Adds a top-right overlay to outline entries whose definition element names a method and whose
 * isIs returns false. TreePath and RfTreeElementWrapper entries are unwrapped first. Definitions
 * go to decorateRfDefElement, other named elements go to decorateRfNamedElement, and any other
 * element gets nothing. refresh queues a label-change event on the display thread.
 */
package ro.evvono.pssdt.ui.editor.outline;

import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfMethod;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.views.RfTreeElementWrapper;

public class OverlayLabelDecorator extends LabelProvider implements ILightweightLabelDecorator {

	public final static String ID = "ro.evvono.pssdt.LayerLabelDecorator";

	public OverlayLabelDecorator() {
	}

	public void decorate(Object element, IDecoration decoration) {
		// Any other object passes through unchanged, so a bare RfDefElement is decorated as well.
		if (element instanceof TreePath) {
			element = ((TreePath) element).getElement();
		} else { if (element instanceof RfTreeElementWrapper) {
			element = ((RfTreeElementWrapper) element).getRfElement();
		}}

		if (element instanceof RfDefElement) {
			decorateRfDefElement((RfDefElement) element, decoration);
		} else if (element instanceof RfNamedElement) {
			decorateRfNamedElement((RfNamedElement) element, decoration);
		}
	}

	private void decorateRfDefElement(RfDefElement def, IDecoration decoration) {
		// Both conditions must hold: a definition whose isIs is true gets no overlay, even when it
		// names a method.
		if (!def.isIs()) {
			if (def.getNamedElement_2() instanceof RfMethod) {
				decoration.addOverlay(DVTImages.OVR_ALSO, IDecoration.TOP_RIGHT);
			}
		}
	}

	private void decorateRfNamedElement(RfNamedElement def, IDecoration decoration) {}


	/**
	 * The event carries this decorator as its source and the given elements as the ones to
	 * relabel.
	 */
	public void refresh(final Object[] elements) {
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				fireLabelProviderChanged(new LabelProviderChangedEvent(OverlayLabelDecorator.this, elements));
			}
		});
	}

}
