package ro.evvono.edt.base.model.reflection.util;

import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;

/**
 * Keeps an element together with the determinant to use for it; either may be null.
 */
public class RfElementContainer {
	private RfNamedElement fElement;
	private Determinant fDeterminant;

	public RfElementContainer(RfNamedElement ne, Determinant determinant) {
		fElement = ne;
		fDeterminant = determinant;
	}

	/**
	 * Set the struct and determinant.
	 * 
	 * @param ne
	 *            element
	 * @param determinant
	 *            determinant to use for the given element. Can be null.
	 */
	public void setElement(RfNamedElement ne, Determinant determinant) {
		fElement = ne;
		fDeterminant = determinant;
	}

	/**
	 * Set the element and use the given element's determinant (this is used when calling <code>getDeterminant</code>).
	 * If the given element's determinant must be discarded, use {@link: setElement(RfNamedElement ne, Determinant
	 * determinant)}.
	 * 
	 * @param ne
	 *            struct object
	 */
	public void setElement(RfNamedElement ne) {
		fElement = ne;
		// Non-struct elements keep the previously stored determinant, which can then belong to an
		// earlier element.
		if (ne instanceof RfStruct)
			fDeterminant = ((RfStruct) ne).getDeterminant();
	}

	/**
	 * Set the struct and determiant based on a given layer.
	 * 
	 * @param sl
	 *            struct layer
	 */
	public void setElement(RfStructLayer sl) {
		// Both values come from the layer, so sl must not be null.
		fElement = sl.getNamedElement();
		fDeterminant = sl.getDeterminant();
	}

	public RfNamedElement getElement() {
		return fElement;
	}

	/**
	 * 
	 * @return the determinant of the element or null if the object doesn't have determinant information.
	 */
	public Determinant getDeterminant() {
		return fDeterminant;
	}
}
