/*
 * Wraps a struct layer in an element with an empty name and a null signature. R2LUtils sorts
 * wrappers by the layer returned from sortLayers.
 */
package ro.evvono.edt.base.r2lparser;

import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfStructLayer;

public class R2LStructLayerWrapper extends RfNamedElement {

	private RfStructLayer layer;

	public R2LStructLayerWrapper(RfStructLayer layer) {
		super(null, "");
		this.layer = layer;
	}

	@Override
	public String getSignature() {
		return null;
	}

	public RfStructLayer sortLayers() {
		return layer;
	}
}
