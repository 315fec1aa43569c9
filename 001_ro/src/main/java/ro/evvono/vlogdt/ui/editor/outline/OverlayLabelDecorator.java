/*
 * Adds overlays to function and field declarations in outline trees: a pure or extern marker at
 * the top right of functions and an array marker at the bottom right of fields. decorate unwraps
 * RfTreeElementWrapper and TreePath inputs, then sends declarations to decorateRfDefElement and
 * other named elements to a handler that adds nothing. refresh lets callers make viewers ask for
 * decorations again.
 */
package ro.evvono.vlogdt.ui.editor.outline;

import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFieldDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.views.RfTreeElementWrapper;

/**
 * Decorator class that computes the overlay images for the function and field.
 * 
 *
 */
public class OverlayLabelDecorator extends LabelProvider implements ILightweightLabelDecorator {

	public static final String ID = "ro.evvono.vlogdt.LayerLabelDecorator";

	@Override
	public void decorate(Object element, IDecoration decoration) {

		if (element instanceof RfTreeElementWrapper) {
			element = ((RfTreeElementWrapper) element).getRfElement();
		} else if (element instanceof TreePath) {
			element = ((TreePath) element).getElement();
		}

		if (element instanceof RfDefElement) {
			decorateRfDefElement((RfDefElement) element, decoration);
		} else if (element instanceof RfNamedElement) {
			decorateRfNamedElement((RfNamedElement) element, decoration);
		} else {
			return;
		}

	}

	private void decorateRfDefElement(RfDefElement def, IDecoration decoration) {

		if (def instanceof RfFunctionDef) {
			RfFunctionDef mDef = (RfFunctionDef) def;
			// A function declaration is resolved to its RfFunction; when it has none, no overlay
			// is added.
			RfFunction func = (RfFunction) mDef.getNamedElement();
			if (func == null) {
				return;
			}
			// Pure wins over extern, and extern is shown only on a prototype declaration, so a
			// non-prototype declaration of an extern function gets no marker.
			if (func.isPure()) {
				decoration.addOverlay(DVTImages.OVR_PURE, IDecoration.TOP_RIGHT);
			} else if (func.isExtern() && mDef.isPrototype()) {
				decoration.addOverlay(DVTImages.OVR_EXTERN, IDecoration.TOP_RIGHT);
			}
		} else if (def instanceof RfFieldDef) {

			RfField field = (RfField) ((RfFieldDef) def).getNamedElement();
			if (field == null) {
				return;
			}

			DataType fieldDataType = field.getDataType();
			if (fieldDataType != null) {
				// A null data type, or a null or empty unpacked dimension, leaves the field
				// without an array marker.
				if (fieldDataType.getUnpackedDimension() != null && !fieldDataType.getUnpackedDimension().isEmpty()) {
					decoration.addOverlay(DVTImages.OVR_ARRAY, IDecoration.BOTTOM_RIGHT);
				}
			}
		}
	}

	/**
	 * No overlay icons are added for named elements.
	 * 
	 * @param def
	 * @param decoration
	 */
	private void decorateRfNamedElement(RfNamedElement def, IDecoration decoration) {
		
	}

	/**
	 * Force the refresh on the label providers given the elements modified.
	 * 
	 * @param elements
	 */
	public void refresh(final Object[] elements) {
		// The event is fired through asyncExec on the workbench display, so refresh can be called
		// from any thread and listeners run later on the UI thread, with the elements array passed
		// to the event as given.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

			public void run() {
				fireLabelProviderChanged(new LabelProviderChangedEvent(OverlayLabelDecorator.this, elements));
			}
		});
	}
}
