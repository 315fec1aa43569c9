package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

public interface IElementValidator {

	/**
	 * Property and access checks applied to another named element.
	 */
	boolean validateProperty(RfNamedElement other, int property);

	boolean validateAccess(RfNamedElement other, IRfNamedElement.AccessModifier prot);

}
