/*
 * Models a Verilog-AMS connect rules declaration as a named reflection element; its only behaviour
 * of its own is a signature built from the keyword, the printed scope and the name.
 */
package ro.evvono.vlogdt.model.reflection.ams;

import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

/**
 * Used for Verilog_AMS
 * Connect rules (connect rules ® connect rules_name;)
 */
public class RfConnectRules extends RfNamedElement {

	private static final long serialVersionUID = 1L;

	public RfConnectRules(String name, boolean isAnonymousScopeElement) {
    super(name, isAnonymousScopeElement);
	}
	
  @Override
  public String getSignature(RfTypesResolver typesResolver) {
		return "connect rules " + printScope() + getName();
	}

}
