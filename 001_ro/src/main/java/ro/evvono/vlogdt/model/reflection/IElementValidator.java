package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

public interface IElementValidator {

	/**
	 * Depth and access checks applied to another named element.
	 */
	boolean validateDepth(RfNamedElement other, int depth);

	boolean validateAccess(RfNamedElement other, IRfNamedElement.AccessModifier prot);

}
