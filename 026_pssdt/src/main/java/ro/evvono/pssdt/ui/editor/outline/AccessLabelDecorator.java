/*
 * Adds a top-left access overlay (private, protected or public) to outline entries whose
 * reflection element is a field. An entry arrives as an RfTreeElementWrapper or a TreePath and is
 * unwrapped first. A definition element is then resolved to its named element before the field
 * test. refresh posts a label-change event on the workbench display thread so viewers fetch the
 * decorations again.
 */
package ro.evvono.pssdt.ui.editor.outline;

import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.pssdt.model.reflection.FieldModifier;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.views.RfTreeElementWrapper;

public class AccessLabelDecorator extends LabelProvider implements ILightweightLabelDecorator {

	public final static String ID = "ro.evvono.pssdt.AccessLabelDecorator";

	public AccessLabelDecorator() {
	}

	public void decorate(Object element, IDecoration decoration) {

		if (element instanceof RfTreeElementWrapper || element instanceof TreePath) {
			decorateRfDefElement(element, decoration);
		}
	}

	private void decorateRfDefElement(Object wrapper, IDecoration decoration) {

		Object element = null;
		if (wrapper instanceof RfTreeElementWrapper) {
			element = ((RfTreeElementWrapper) wrapper).getRfElement();
		} else if (wrapper instanceof TreePath) {
			element = ((TreePath) wrapper).getElement();
		}

		if (element == null) {
			return;
		}

		// Definitions are resolved to what they name, so a field definition gets the same overlay
		// as the field itself.
		if (element instanceof RfDefElement) {
			element = ((RfDefElement) element).getNamedElement_2();
		}
		if (element instanceof RfField) {

			// Only wrappers carry a per-entry switch; a TreePath entry that reaches this point is
			// always decorated.
			if (wrapper instanceof RfTreeElementWrapper) {
				if (!((RfTreeElementWrapper) wrapper).getAccessDecoratorEnable()) {
					return;
				}
			}

			RfNamedElement namedElement = (RfNamedElement) element;

			if (!(namedElement instanceof RfField)) {
				return;
			}
			RfField field = (RfField) namedElement;

			// Filter out some fields
			FieldModifier fieldModifier = field.getFieldModifier();
			// Cover-related fields, parameters and index fields get no overlay.
			if (fieldModifier == FieldModifier.COVERCROSS || fieldModifier == FieldModifier.COVERPOINT
					|| fieldModifier == FieldModifier.COVERGROUP_PORT || fieldModifier == FieldModifier.SYMBOL_PARAM
					|| fieldModifier == FieldModifier.METHOD_PARAM || fieldModifier == FieldModifier.INDEX) {
				return;
			}

			// Private is tested first, so an element reporting both private and protected shows
			// the private overlay; an element that is neither shows public.
			if (namedElement.isPrivate()) {
				decoration.addOverlay(DVTImages.OVR_PRIVATE, IDecoration.TOP_LEFT);
			} else {
				if (namedElement.isProtected()) {
					decoration.addOverlay(DVTImages.OVR_PROTECTED, IDecoration.TOP_LEFT);
				} else {
					decoration.addOverlay(DVTImages.OVR_PUBLIC, IDecoration.TOP_LEFT);
				}
			}
		}
	}

	public void refresh(final Object[] elements) {
		// asyncExec queues the event on the UI thread, so refresh can be called from any thread
		// and returns before the viewers update.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				fireLabelProviderChanged(new LabelProviderChangedEvent(AccessLabelDecorator.this, elements));
			}
		});
	}

}
