package ro.evvono.msdldt.model.reflection;

public class RfPredefinedTypeAlias extends RfTypeAlias {

	/**
	 * The alias target is set straight into the field, skipping the alias-chain flattening done in
	 * setAssociatedElement.
	 */
	public RfPredefinedTypeAlias(String name, DataType enclosingType, RfNamedElement referencedElement) {
		super(name, enclosingType);
		associatedElement = referencedElement;
	}

	@Override
	public boolean isPredefined() {
		return true;
	}

}
