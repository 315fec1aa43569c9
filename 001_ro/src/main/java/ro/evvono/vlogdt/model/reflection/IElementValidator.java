package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

public interface IElementValidator {

	/**
	 * Property and access checks applied to another named element.
	 */
	boolean validateProperty(RfNamedElement other, int property);

	boolean validateAccess(RfNamedElement other, IRfNamedElement.AccessModifier prot);

	// The two checks above under the other names their callers use.

	default boolean isValid(RfNamedElement other, int property) {
		return validateProperty(other, property);
	}

	default boolean isValidScope(RfNamedElement other, int property) {
		return validateProperty(other, property);
	}

	default boolean accept(RfNamedElement other, int property) {
		return validateProperty(other, property);
	}

	default boolean acceptsAttribute(RfNamedElement other, int property) {
		return validateProperty(other, property);
	}

	default boolean checkPermissions(RfNamedElement other, int property) {
		return validateProperty(other, property);
	}

	default boolean isAccessible(RfNamedElement other, IRfNamedElement.AccessModifier prot) {
		return validateAccess(other, prot);
	}

	default boolean acceptAccess(RfNamedElement other, IRfNamedElement.AccessModifier prot) {
		return validateAccess(other, prot);
	}

	default boolean acceptsAccess(RfNamedElement other, IRfNamedElement.AccessModifier prot) {
		return validateAccess(other, prot);
	}

	default boolean checkAccess(RfNamedElement other, IRfNamedElement.AccessModifier prot) {
		return validateAccess(other, prot);
	}

}
