/*
 * Contract for a reflection element that carries an associated type, described by its name, kind,
 * list data and determinant, and set from a module.
 */
package ro.evvono.edt.base.model.reflection;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;

public interface IRfAssociatedType extends IRfAssociatedTypeElement {
	public String getAssociatedFullTypeName();

	public int getAssociatedTypeKind();

	public int getAssociatedTypeList();

	public String getAssociatedTypeListKey();

	public Determinant getAssociatedTypeDeterminant();

	public void setAssociatedType(RfModule eModule, WrapperType fullTypeName);

	public boolean hasTypeFromName();
}
