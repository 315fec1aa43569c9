/*
 * Exposes an RfField as an IParameter, inheriting the NamedElementWrapper queries and adding a
 * parameter-port-list check.
 */
package ro.evvono.vlogdt.linter.api.impl.model;

import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.model.IParameter;
import ro.evvono.vlogdt.model.reflection.RfField;

public class Parameter extends NamedElementWrapper<RfField> implements IParameter {

	public Parameter(APIFactory factory, RfField rp) {
		super(factory, rp);
	}
	
	@Override
	public String toString() {
		return "parameter: " + getName();
	}
	
	/**
	 * Delegates straight to the wrapped field, with no caching.
	 */
	@Override
	public boolean isInParameterPortList() {
		return getElement().isInParameterPortList();
	}
}
