/*
 * Adds an access-level overlay icon at the top-left corner of tree labels in reflection-model
 * views. decorate filters the incoming element by type, and decorateRfDefElement unwraps it to the
 * underlying model element, resolves a layer to its named element, and picks one overlay from that
 * element's access flags. Any other element type, a null model element, or a wrapper with access
 * decoration switched off leaves the decoration untouched.
 */
package ro.evvono.edt.base.ui.editor.outline;

import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.edt.base.model.reflection.RfCoverLayer;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfEvent;
import ro.evvono.edt.base.model.reflection.RfEventLayer;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfFieldLayer;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfMethodLayer;
import ro.evvono.edt.base.model.reflection.RfMethodType;
import ro.evvono.edt.base.model.reflection.RfMethodTypeLayer;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfOnEventLayer;
import ro.evvono.edt.base.model.reflection.RfScalarType;
import ro.evvono.edt.base.model.reflection.RfScalarTypeLayer;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.views.AbstractRfTreeElementWrapper;

/**
 * Implements a label decorator to display the access modifiers for views like
 * the package view. This class will only do the decoration with the access
 * modifiers and leave the rest of the job to the subclasses.
 */
public abstract class AbstractAccessLabelDecorator extends LabelProvider implements ILightweightLabelDecorator {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.ILightweightLabelDecorator#decorate(java.lang
	 * .Object, org.eclipse.jface.viewers.IDecoration)
	 */
	@Override
	public void decorate(Object element, IDecoration decoration) {
		// Only tree wrappers and tree paths carry a model element; anything else passed by the
		// viewer is ignored.
		if (element instanceof AbstractRfTreeElementWrapper || element instanceof TreePath) {
			decorateRfDefElement(element, decoration);
		}
	}

	/**
	 * Unwraps the viewer element, maps it to an RfNamedElement and adds exactly one access
	 * overlay, or returns early without adding any.
	 */
	private void decorateRfDefElement(Object element, IDecoration decoration) {
		// skip wrappers whose access decoration is disabled
		if (element instanceof AbstractRfTreeElementWrapper
				&& !((AbstractRfTreeElementWrapper) element).getAccessDecoratorEnable()) {
			return;
		}

		Object rfElement = null;

		if (element instanceof AbstractRfTreeElementWrapper) {
			rfElement = ((AbstractRfTreeElementWrapper) element).getRfElement();
		} else if (element instanceof TreePath) {
			rfElement = ((TreePath) element).getElement();
		}

		// A wrapper or path with no model element gets no decoration.
		if (rfElement == null) {
			return;
		}

		// covers and on-event layers get no access overlay
		if (rfElement instanceof RfCoverLayer || rfElement instanceof RfOnEventLayer) {
			return;
		}

		RfNamedElement namedElement = null;
		// Layer types hold their access flags on the element they define, so they are resolved
		// through getNamedElement rather than cast directly.
		if (rfElement instanceof RfStructLayer || rfElement instanceof RfMethodLayer || rfElement instanceof RfFieldLayer
				|| rfElement instanceof RfEventLayer || rfElement instanceof RfScalarTypeLayer
				|| rfElement instanceof RfMethodTypeLayer) {
			namedElement = ((RfDefElement) rfElement).getNamedElement();
		} else if (rfElement instanceof RfStruct || rfElement instanceof RfMethod || rfElement instanceof RfField
				|| rfElement instanceof RfEvent || rfElement instanceof RfScalarType
				|| rfElement instanceof RfMethodType) {
			namedElement = (RfNamedElement) rfElement;
		} else {
			// Model elements outside the listed layer and element types have no access level to
			// show.
			return;
		}

		// Checks run from most to least restrictive, so only the first matching flag wins; an
		// element with no flag set falls through to the public overlay.
		if (namedElement.isPrivate()) {
			decoration.addOverlay(DVTImages.OVR_PRIVATE, IDecoration.TOP_LEFT);
		} else if (namedElement.isProtected()) {
			decoration.addOverlay(DVTImages.OVR_PROTECTED, IDecoration.TOP_LEFT);
		} else if (namedElement.isPackage()) {
			decoration.addOverlay(DVTImages.OVR_PACKAGE, IDecoration.TOP_LEFT);
		} else {
			decoration.addOverlay(DVTImages.OVR_PUBLIC, IDecoration.TOP_LEFT);
		}
	}
}
