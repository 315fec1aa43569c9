/*
 * Represents a class type narrowed by a determinant and named as the base name followed by the
 * determinant in parentheses. Most class-type queries delegate to the associated base element.
 * lookupElement, getLocalMember and collectVisibleMembers pass this subtype's own determinant in
 * place of the caller's context, so members resolve as seen under that determinant. setParent
 * replaces the associated element instead of recording a separate supertype.
 */
package ro.evvono.msdldt.model.reflection;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.utils.DVTStringUtil;

public class RfWhenSubtype extends RfTypeAlias implements IRfClassType {

	/**
	 * The name and the data type use the same text, e.g. base "car" and a determinant whose text
	 * is "x" give "car(x)".
	 */
	public RfWhenSubtype(IRfClassType baseType, Determinant determinant) {
		super(DVTStringUtil.concat(new Object[] { baseType.getName(),//
				"(", determinant.toString(), ")" }),//$NON-NLS-1$ //$NON-NLS-2$
				new DataType(DVTStringUtil.concat(new Object[] { baseType.getName(), "(", determinant.toString(), ")" })));//$NON-NLS-1$//$NON-NLS-2$

		setAssociatedElement((RfNamedElement) baseType);
		setDeterminant(determinant);
	}

	@Override
	public RfNamedElement lookupElement(Determinant context, String name,
			boolean up, boolean selectFirst, Set<Class<? extends IRfNamedElement>> allowedKinds, IRfElementFilter filter) {

		// The caller's context is ignored; this subtype's determinant is always used.
		return super.lookupElement(getDeterminant(), name, up, selectFirst, allowedKinds, filter);

	}

	@Override
	public IRfClassType getParentClass() {
		return ((IRfClassType) getAssociatedElement()).getParentClass();
	}

	/**
	 * Rebinds the base element, so every later delegated call goes to superLink.
	 */
	@Override
	public void setParent(IRfClassType superLink) {
		setAssociatedElement((RfNamedElement) superLink);
	}

	@Override
	public List<IRfClassType> getParentInterfaces() {
		return ((IRfClassType) getAssociatedElement()).getParentInterfaces();
	}

	@Override
	public Collection<IRfClassType> getChildren() {
		return ((IRfClassType) getAssociatedElement()).getChildren();
	}

	/**
	 * Children are recorded on the base type, so they show up in the base type's own getChildren
	 * as well.
	 */
	@Override
	public void addChild(IRfClassType superLink) {
		((IRfClassType) getAssociatedElement()).addChild(superLink);
	}

	@Override
	public boolean isInterfaceClass() {
		return ((IRfClassType) getAssociatedElement()).isInterfaceClass();
	}

	@Override
	public StructKind getStructKind() {
		return ((IRfClassType) getAssociatedElement()).getStructKind();
	}

	@Override
	public boolean isLike(IRfClassType candidate) {
		return ((IRfClassType) getAssociatedElement()).isLike(candidate);
	}

	@Override
	public RfNamedElement getLocalMember(Determinant context, Set<Class<? extends IRfNamedElement>> allowedKinds,
			String name, IRfElementFilter filter) {
		return getAssociatedElement().getLocalMember(getDeterminant(),//
				allowedKinds, name, filter);
	}

	@Override
	protected <T extends IRfNamedElement> void collectVisibleMembers(Set<IRfNamedElement> traversed,
			Collection<T> members,
			Determinant context, Class<T> byKind, String byName, int size, int maxTraversed,
			boolean mustHaveTarget, IRfNamedElement.AccessModifier requiredVisibility,
			IRfElementFilter filter)
			throws MaxSizeReachedException {
		getAssociatedElement().collectVisibleMembers(traversed, members,//
				getDeterminant(), byKind, byName, size, maxTraversed,//
				mustHaveTarget, requiredVisibility, filter);
	}

}
