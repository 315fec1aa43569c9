package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

public interface IRfAssociatedType extends IRfAssociatedTypeElement {

	@Override
	DataType getDataType();

	IRfNamedElement getAssociatedTypeInGenericScope();

	/**
	 * Yields an empty string, never null, when there is no data type.
	 */
	@Override
	default String getAssociatedTypeName(final String exposedSymbolicParams, String associationSignature) {
		String tn = "";
		final DataType dt = getDataType();
		if (dt != null) {
			tn = dt.getTypeName(exposedSymbolicParams, associationSignature);
		}
		return tn;
	}

}
