/*
 * Type alias built already resolved: the constructor stores the given target in resolvedType.
 */
package ro.evvono.msdldt.model.reflection;

public class RfPredefinedTypeAlias extends RfTypeAlias {

	public RfPredefinedTypeAlias(String name, DataType dataType, RfNamedElement resolvedType) {
		super(name, dataType);
		super.resolvedType = resolvedType;
	}
	
	public boolean isPredefined() {
		return true;
	}
}
