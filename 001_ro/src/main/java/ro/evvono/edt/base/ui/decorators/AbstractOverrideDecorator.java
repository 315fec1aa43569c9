/*
 * Adds a bottom-left overlay to tree labels that show method layers: an implements image for
 * predefined methods, an extends image when an earlier layer of the same method sits in the same
 * struct, and an overrides image when an earlier layer's struct name is accepted by the current
 * struct's isLike. decorate unwraps a wrapper or tree path to find the method layer, either
 * directly or through the wrapper's TYPES_MEMBERS_DEF extra info, then hands it to
 * addOverrideDecorator. Any exception is swallowed and the label simply gets no overlay.
 */
package ro.evvono.edt.base.ui.decorators;

import java.util.List;

import org.eclipse.jface.viewers.IDecoration;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.decorators.DVTAbstractDecorator;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfMethodLayer;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedMethod;
import ro.evvono.edt.base.model.reflection.views.AbstractRfTreeElementWrapper;

/**
 * The element adapter class MUST have getRfElement method
 * 
 */
public abstract class AbstractOverrideDecorator extends DVTAbstractDecorator {

	public void decorate(Object object, IDecoration decoration) {

		try {
			// Only wrappers and tree paths are handled; any other object leaves the label
			// unchanged.
			if (!(object instanceof AbstractRfTreeElementWrapper) && !(object instanceof TreePath)) {
				return;
			}

			Object rfElement = null;
			if (object instanceof AbstractRfTreeElementWrapper) {
				rfElement = ((AbstractRfTreeElementWrapper) object).getRfElement();
			} else if (object instanceof TreePath) {
				rfElement = ((TreePath) object).getElement();
			}

			if (rfElement instanceof RfMethodLayer) {
				addOverrideDecorator((RfMethodLayer) rfElement, decoration);
				return;
			}

			// method behind members or events
			if (object instanceof AbstractRfTreeElementWrapper) {
				// A member or event row has no method layer of its own, but the method behind it
				// may be attached under TYPES_MEMBERS_DEF.
				Object additionalInfo = ((AbstractRfTreeElementWrapper) object)
						.getAdditionalInfo(IDVTElementWrapper.Attribute.TYPES_MEMBERS_DEF);
				if (additionalInfo instanceof RfMethodLayer) {
					addOverrideDecorator((RfMethodLayer) additionalInfo, decoration);
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Returns without an overlay when the method, its struct layer or that layer's struct is
	 * missing.
	 */
	private void addOverrideDecorator(RfMethodLayer defElement, IDecoration decoration) {
		RfMethod method = defElement.getMethod();
		if (method == null) {
			return;
		}
		RfStructLayer currLayer = defElement.getStructLayer();
		if (currLayer == null) {
			return;
		}
		RfStruct currStruct = currLayer.getStruct();
		if (currStruct == null) {
			return;
		}

		if (method instanceof RfPredefinedMethod) {
			decoration.addOverlay(DVTImages.DESC_OVR_IMPLEMENTS, IDecoration.BOTTOM_LEFT);
			return;
		}

		List<RfDefElement> layers = method.getLayers();

		RfDefElement layerResult = null;
		// overrideType only picks the image. BOTTOM_RIGHT marks extends and 0 marks override,
		// while the overlay itself is always placed bottom-left.
		int overrideType = 0;

		// The last matching earlier layer wins. For example, with layers L1 (same struct) and L2
		// (struct accepted by isLike) before the current one, the result is L2 and the overrides
		// image. If the current layer is not in the list, every layer is scanned.
		for (RfDefElement layer : layers) {
			if (layer == defElement) {
				// only layers before the current one are considered
				break;
			}

			RfStructLayer prevLayer = layer.getStructLayer();
			RfStruct prevStruct = prevLayer.getStruct();
			if (currStruct == prevStruct) { // extends
				layerResult = layer;
				overrideType = IDecoration.BOTTOM_RIGHT;
			} else if (currStruct.isLike(prevStruct.getName())) { // override
				layerResult = layer;
				overrideType = 0;
			}

		}

		// has parent
		if (layerResult == null || layerResult.getDefFile() == null || layerResult.getDefFile().getParserPath() == null) {
			// No overlay when nothing matched or the matched layer has no definition file or
			// parser path.
			return;
		}

		// check object
		switch (overrideType) {
		case IDecoration.BOTTOM_RIGHT:
			decoration.addOverlay(DVTImages.DESC_OVR_EXTENDS, IDecoration.BOTTOM_LEFT);
			break;
		case 0:
			decoration.addOverlay(DVTImages.DESC_OVR_OVERRIDES, IDecoration.BOTTOM_LEFT);
			break;
		default:
			break;
		}

	}
}
