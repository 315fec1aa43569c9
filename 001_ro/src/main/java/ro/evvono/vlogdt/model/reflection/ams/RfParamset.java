/*
 * Models a Verilog-AMS paramset declaration as a named reflection element whose signature joins
 * the paramset keyword, the printed scope and the name.
 */
package ro.evvono.vlogdt.model.reflection.ams;

import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

/**
 * Used for Verilog_AMS
 * Parameter set (paramset paramset_name param_type;endparamset)
 */
public class RfParamset extends RfNamedElement {

	private static final long serialVersionUID = 1L;

	public RfParamset(String name, boolean isAnonymousScopeElement) {
    super(name, isAnonymousScopeElement);
	}
	
  @Override
  public String getSignature(RfTypesResolver typesResolver) {
		return "paramset " + printScope() + getName();
	}

}
