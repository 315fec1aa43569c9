/*
 * Wraps one arbitrary value as a reflection element named "[rf_value_holder]"; get_value returns
 * it cast to the caller's expected type, and there is no signature.
 */
package ro.evvono.edt.base.model.reflection.ascomputed;

import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;

public class RfValueHolder extends RfNamedElement {

	private Object value;

	public RfValueHolder(RfProject project, Object value) {
		super(project, "[rf_value_holder]");
		this.value = value;
	}

	@Override
	public String getSignature() {
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T get_value() {
		return (T)value;
	}


}
