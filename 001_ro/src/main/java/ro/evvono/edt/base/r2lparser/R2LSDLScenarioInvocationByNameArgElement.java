/*
 * Presents an RfField as a by-name scenario parameter, taking its name, type name and comment from
 * the field. The field must be non-null, since the constructor reads its name at once.
 */
package ro.evvono.edt.base.r2lparser;

import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfNamedElement;

public class R2LSDLScenarioInvocationByNameArgElement extends RfNamedElement {

	private RfField field;

	public R2LSDLScenarioInvocationByNameArgElement(RfField field) {
		super(null, field.getName());
		this.field = field;
	}

	@Override
	public String getSignature() {
		return "parameter " + field.getName() + ": " + field.getAssociatedTypeName();
	}

	@Override
	public String getComment(boolean dontWrapChars) {
		return field.getComment(dontWrapChars);
	}

	public RfField sortLayers() {
		return field;
	}
}
