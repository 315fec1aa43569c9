/*
 * Holds one named attribute of a Verilog-AMS nature together with its value as plain text;
 * RfDiscipline reads the attribute named "access" this way to find access functions.
 */
package ro.evvono.vlogdt.model.reflection.ams;

import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.vlogdt.model.reflection.RfMembersHolder;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

/**
 * Used for Verilog_AMS
 * A nature attribute is agregated to a nature
 */
public class RfNatureAttr extends RfMembersHolder implements IRfTypeElement {

	private static final long serialVersionUID = 1L;

	public RfNatureAttr(String name, boolean isAnonymousScopeElement) {
    super(name, isAnonymousScopeElement);
	}
	
  @Override
  public String getSignature(RfTypesResolver typesResolver) {
		// Attributes produce no signature of their own, unlike natures and disciplines.
		return null;
	}
	
	private String attrValue;
	
	public void setValue(String value) {
		this.attrValue = value;
	}
	
	public String getAttrValue() {
		return attrValue;
	}

}
