package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

public interface IXVHObject {

	XValueHolder getHolder();

	/**
	 * Retrieves the associated DVT element from its value holder
	 */
	static IRfNamedElement getNamedElement(IXVHObject obj) {
		// Assumes the object's value holder is non-null; only the element may be absent.
		XNamedElement xel = obj.getHolder().getXElement(); 
		if (xel == null) {
			// no element associated with XVH
			return null;
		}
		return xel.getNamedElement();
	}
}
