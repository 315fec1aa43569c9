/*
 * Lightweight label decorator for outline tree nodes that passes only RfTreeElementWrapper nodes
 * on to a per-element hook, while refresh asks listening viewers to redecorate the given elements.
 */
package ro.evvono.vhdldt.ui.editor.outline;

import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.ui.PlatformUI;

import ro.evvono.vhdldt.model.reflection.views.RfTreeElementWrapper;

public class AccessLabelDecorator extends LabelProvider implements ILightweightLabelDecorator {

	public static final String ID = "ro.evvono.vhdldt.AccessLabelDecorator";

	@Override
	public void decorate(Object element, IDecoration decoration) {
		if(element instanceof RfTreeElementWrapper) {
			decorateRfDefElement((RfTreeElementWrapper)element, decoration);
		}
	}

	private void decorateRfDefElement(RfTreeElementWrapper def, IDecoration decoration) {
	}

	public void refresh(final Object[] elements) {
		// The change event is fired through asyncExec, so listeners run on the SWT display thread
		// whichever thread calls refresh.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable(){
			public void run() {
				AccessLabelDecorator.this.fireLabelProviderChanged(new LabelProviderChangedEvent(AccessLabelDecorator.this, elements));
			}
		});
	}
}
