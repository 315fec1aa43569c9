/*
 * Adds a top-left overlay showing private, protected or public access to outline entries for
 * functions and fields. decorate accepts only RfTreeElementWrapper or TreePath objects and hands
 * them to decorateRfDefElement. That method unwraps the model element, resolves declarations to
 * their named element and checks the access flags in a fixed order. Wrappers that implement
 * IDVTElementWrapper can switch the overlay off for their own entry.
 */
package ro.evvono.vlogdt.ui.editor.outline;

import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFieldDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.views.RfTreeElementWrapper;

/**
 * Decorator that computes the Access Specifier overlay icon
 * 
 *
 */
public class AccessLabelDecorator extends LabelProvider implements ILightweightLabelDecorator {

	public static final String ID = "ro.evvono.vlogdt.AccessLabelDecorator";

	@Override
	public void decorate(Object element, IDecoration decoration) {

		if (element instanceof RfTreeElementWrapper || element instanceof TreePath) {
			decorateRfDefElement(element, decoration);
		}
	}

	/**
	 * def stays the original wrapper so the IDVTElementWrapper switch can be read from it, while
	 * element holds the unwrapped model object.
	 */
	private void decorateRfDefElement(Object def, IDecoration decoration) {
		Object element = null;
		if (def instanceof RfTreeElementWrapper) {
			element = ((RfTreeElementWrapper) def).getRfElement();
		} else if (def instanceof TreePath) {
			element = ((TreePath) def).getElement();
		}

		// Anything that is neither a declaration nor a named element gets no overlay, including a
		// null unwrapped element.
		if (!(element instanceof RfDefElement) && !(element instanceof RfNamedElement)) {
			return;
		}

		// if element is a Function/Field declaration - use its named element
		if (element instanceof RfFunctionDef || element instanceof RfFieldDef) {

			if (def instanceof IDVTElementWrapper && !((IDVTElementWrapper) def).getAccessDecoratorEnable()) {
				return;
			}
			RfNamedElement namedElement = null;

			// A declaration without a resolved named element gets no overlay rather than a default
			// one.
			if (((RfDefElement) element).getNamedElement() == null) {
				return;
			}
			namedElement = ((RfDefElement) element).getNamedElement();
			// Private is tested before protected, and an element that reports neither falls
			// through to the public overlay.
			if (namedElement.isPrivate()) {
				decoration.addOverlay(DVTImages.OVR_PRIVATE, IDecoration.TOP_LEFT);
			} else if (namedElement.isProtected()) {
				decoration.addOverlay(DVTImages.OVR_PROTECTED, IDecoration.TOP_LEFT);
			} else {
				decoration.addOverlay(DVTImages.OVR_PUBLIC, IDecoration.TOP_LEFT);
			}
		} else if (element instanceof RfFunction || element instanceof RfField) {

			if (def instanceof IDVTElementWrapper && !((IDVTElementWrapper) def).getAccessDecoratorEnable()) {
				return;
			}
			RfNamedElement namedElement = null;
			// Functions and fields are already named elements, so their own access flags are read
			// directly without resolving a declaration.
			namedElement = (RfNamedElement) element;
			if (namedElement.isPrivate()) {
				decoration.addOverlay(DVTImages.OVR_PRIVATE, IDecoration.TOP_LEFT);
			} else if (namedElement.isProtected()) {
				decoration.addOverlay(DVTImages.OVR_PROTECTED, IDecoration.TOP_LEFT);
			} else {
				decoration.addOverlay(DVTImages.OVR_PUBLIC, IDecoration.TOP_LEFT);
			}
		}
	}

}
