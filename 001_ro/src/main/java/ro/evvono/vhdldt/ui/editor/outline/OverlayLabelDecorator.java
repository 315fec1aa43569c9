/*
 * Lightweight label decorator for outline nodes that unwraps an RfTreeElementWrapper to its model
 * element and routes it to a hook for definitions or one for named elements. refresh asks
 * listening viewers to redecorate the given elements.
 */
package ro.evvono.vhdldt.ui.editor.outline;

import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.ui.PlatformUI;

import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.views.RfTreeElementWrapper;

public class OverlayLabelDecorator extends LabelProvider implements ILightweightLabelDecorator {

	public static final String ID = "ro.evvono.vhdldt.LayerLabelDecorator";

	@Override
	public void decorate(Object element, IDecoration decoration) {
		// Unwrapping first lets wrapper nodes and bare model elements reach the same type checks.
		if(element instanceof RfTreeElementWrapper) {
			element = ((RfTreeElementWrapper)element).getRfElement();
		}
		// Definitions are tested first and return, so an element of both types gets only the
		// definition hook.
		if (element instanceof RfDefElement) {
			decorateRfDefElement((RfDefElement)element, decoration);
			return;
		}
		if (element instanceof RfNamedElement) {
			decorateRfNamedElement((RfNamedElement)element, decoration);
			return;
		}
		
	}

	private void decorateRfDefElement(RfDefElement def, IDecoration decoration) {
	}

	private void decorateRfNamedElement(RfNamedElement def, IDecoration decoration) {
	}

	public void refresh(final Object[] elements) {
		// Posted with asyncExec so the event reaches listeners on the display thread.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable(){
			public void run() {
				OverlayLabelDecorator.this.fireLabelProviderChanged(new LabelProviderChangedEvent(OverlayLabelDecorator.this, elements));
			}
		});
	}
}
