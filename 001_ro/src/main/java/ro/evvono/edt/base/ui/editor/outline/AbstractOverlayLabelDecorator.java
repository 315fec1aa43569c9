package ro.evvono.edt.base.ui.editor.outline;

import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfEventLayer;
import ro.evvono.edt.base.model.reflection.RfExpectLayer;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfMethodLayer;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfOnEventLayer;
import ro.evvono.edt.base.model.reflection.views.AbstractRfTreeElementWrapper;
import ro.evvono.edt.base.model.reflection.views.ECallHierarchyWalkerNode;

/**
 * Implements a label decorator to display overlay icons to show overall for
 * different type of elements
 */

public abstract class AbstractOverlayLabelDecorator extends LabelProvider implements ILightweightLabelDecorator {
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.ILightweightLabelDecorator#decorate(java.lang
	 * .Object, org.eclipse.jface.viewers.IDecoration)
	 */
	@Override
	public void decorate(Object wrapperElement, IDecoration decoration) {
		// The element stays null for any input that is neither a wrapper nor a tree path, and
		// every instanceof test below then fails, so nothing is drawn.
		Object element = null;
		if (wrapperElement instanceof AbstractRfTreeElementWrapper) {
			element = ((AbstractRfTreeElementWrapper) wrapperElement).getRfElement();
		} else if (wrapperElement instanceof TreePath) {
			element = ((TreePath) wrapperElement).getElement();
		}

		// Call hierarchy nodes are unwrapped once more so that the underlying definition is the
		// thing that gets decorated.
		if (element instanceof ECallHierarchyWalkerNode) {
			element = ((ECallHierarchyWalkerNode) element).getElement();
		}

		// skip wrappers whose decoration is disabled
		if (wrapperElement instanceof AbstractRfTreeElementWrapper
				&& !((AbstractRfTreeElementWrapper) wrapperElement).getAccessDecoratorEnable()) {
			// This check runs after unwrapping but comes before any overlay is added, so a
			// disabled wrapper is never decorated.
			return;
		}

		// RfDefElement is tested first, so an object that is both a def element and a named
		// element is only decorated as a def element.
		if (element instanceof RfDefElement) {
			decorateRfDefElement((RfDefElement) element, decoration);
		} else if (element instanceof RfNamedElement) {
			decorateRfNamedElement((RfNamedElement) element, decoration);
		}
	}

	/**
	 * Add decoration on a RfDefElement
	 * 
	 * @param def
	 *            - the RfDefElement for which the decoration will be added
	 * @param decoration
	 *            - a decoraton instance that is responsible to add the
	 *            decoartion on the given element
	 */
	private void decorateRfDefElement(RfDefElement def, IDecoration decoration) {
		// Method layers get one TOP_RIGHT overlay chosen by layer kind, plus a BOTTOM_RIGHT event
		// marker when the owning method is a TCM; the two corners do not clash.
		if (def instanceof RfMethodLayer) {
			RfMethodLayer mDef = (RfMethodLayer) def;

			switch (mDef.getLayerKind()) {
			case 371:
				decoration.addOverlay(DVTImages.OVR_EMPTY, IDecoration.TOP_RIGHT);
				break;
			case 372:
				decoration.addOverlay(DVTImages.OVR_UNDEFINED, IDecoration.TOP_RIGHT);
				break;
			case 373:
				decoration.addOverlay(DVTImages.OVR_INLINE, IDecoration.TOP_RIGHT);
				break;
			case 374:
				decoration.addOverlay(DVTImages.OVR_INLINE_ONLY, IDecoration.TOP_RIGHT);
				break;
			case 375:
				decoration.addOverlay(DVTImages.OVR_FIRST, IDecoration.TOP_RIGHT);
				break;
			case 376:
				decoration.addOverlay(DVTImages.OVR_ALSO, IDecoration.TOP_RIGHT);
				break;
			case 377:
				decoration.addOverlay(DVTImages.OVR_ONLY, IDecoration.TOP_RIGHT);
				break;
			// Layer kinds outside 371 to 377 get no TOP_RIGHT overlay.
			default:
				break;
			}

			if (mDef.getMethod().isTCM()) {
				decoration.addOverlay(DVTImages.OVR_EVENT, IDecoration.BOTTOM_RIGHT);
			}
		} else if (def instanceof RfOnEventLayer) {
			// on-event layers get no overlay
		} else if (def instanceof RfEventLayer) {
			RfEventLayer eDef = (RfEventLayer) def;

			// Event layers only use the empty, also and only kinds that method layers use.
			switch (eDef.getLayerKind()) {
			case 371:
				decoration.addOverlay(DVTImages.OVR_EMPTY, IDecoration.TOP_RIGHT);
				break;
			case 376:
				decoration.addOverlay(DVTImages.OVR_ALSO, IDecoration.TOP_RIGHT);
				break;
			case 377:
				decoration.addOverlay(DVTImages.OVR_ONLY, IDecoration.TOP_RIGHT);
				break;
			default:
				break;
			}
		} else if (def instanceof RfExpectLayer) {
			RfExpectLayer eDef = (RfExpectLayer) def;

			switch (eDef.getLayerKind()) {
			case 377:
				decoration.addOverlay(DVTImages.OVR_ONLY, IDecoration.TOP_RIGHT);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Add decoration on a RfNamedElement
	 * 
	 * @param def
	 *            - the RfNamedElement for which the decoration will be added
	 * @param decoration
	 *            - a decoraton instance that is responsible to add the
	 *            decoartion on the given element
	 */
	private void decorateRfNamedElement(RfNamedElement def, IDecoration decoration) {
		// Bare methods get only the TCM event marker, with no layer-kind overlay.
		if (def instanceof RfMethod) {
			RfMethod method = (RfMethod) def;
			if (method.isTCM()) {
				decoration.addOverlay(DVTImages.OVR_EVENT, IDecoration.BOTTOM_RIGHT);
			}
		}
	}
}
