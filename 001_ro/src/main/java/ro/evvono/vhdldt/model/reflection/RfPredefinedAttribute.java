/*
 * An attribute whose type is given when it is built, so type resolution does nothing and the
 * signature comes from the name alone.
 */
package ro.evvono.vhdldt.model.reflection;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

public class RfPredefinedAttribute extends RfAttribute {

	private static final long serialVersionUID = 1L;

	public RfPredefinedAttribute(String name, IRfNamedElement type, AttributeKind attributeKind) {
		super(type, name, attributeKind);
	}
	
	@Override
	protected void internalResolveType(ConfigInfo configInfo, RfProject rfProject, boolean checkDefaults,
			boolean checkDeclared, boolean recursive) {
		// nothing to do
	}
	
	@Override
	public String getSignature() {
		// The name is shown in upper case after an apostrophe; for example, the name "length"
		// gives "'LENGTH attribute".
		return new StringBuilder("'").append(getName().toUpperCase()).append(" attribute").toString();
	}
}
