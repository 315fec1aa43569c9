/*
 * Predefined type naming a list of one associated element type; it returns that element from every
 * associated-type accessor and derives its bit-stream traits from it.
 */
package ro.evvono.vlogdt.model.reflection.predefined;

import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * A list of some predefined associated type
 * 
 */
public class RfPredefinedScalarList extends RfPredefinedScalar implements IRfListType {

	private static final long serialVersionUID = 1L;

	private RfNamedElement assocType;

	public RfPredefinedScalarList(String name, String predefinedComment, RfNamedElement assocType) {

		super(name, predefinedComment);
		this.assocType = assocType;
	}

	/**
	 * Needs a non-null assocType, whereas the bit-stream checks below test for null.
	 */
	public String getAssociatedTypeName() {
		return assocType.getName();
	}

	/**
	 * Both flags are ignored, and the stored element is returned directly.
	 */
	public IRfNamedElement getResolvedType(boolean resolveIfNotCached, boolean cacheResolved) {

		return assocType;
	}

	@Override
	public IRfNamedElement getAssociatedType() {

		return assocType;
	}

	@Override
	public IRfNamedElement getAssociatedBaseType() {

		return assocType;
	}

	@Override
	public boolean isBitStream() {

		if (assocType != null && assocType.isBitStream())
			return true;

		return false;
	}

	@Override
	public boolean isPackedBitStream() {


		// A list named string is never packed, whatever its element; otherwise it is packed only
		// when its element is.
		if ("string".equals(getName()))
			return false;

		if (assocType != null && assocType.isPackedBitStream())
			return true;

		return false;
	}
}
