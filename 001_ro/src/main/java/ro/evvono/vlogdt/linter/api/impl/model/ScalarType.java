/*
 * Exposes an RfScalarType as an IScalarType, with all queries inherited from NamedElementWrapper
 * and toString labelled "scalar type: ".
 */
package ro.evvono.vlogdt.linter.api.impl.model;

import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.model.IScalarType;
import ro.evvono.vlogdt.model.reflection.RfScalarType;

public class ScalarType extends NamedElementWrapper<RfScalarType> implements IScalarType {
	
	public ScalarType(APIFactory factory, RfScalarType type) {
		super(factory, type);
	}
	
	@Override
	public String toString() {
		return "scalar type: " + getName();
	}
}
