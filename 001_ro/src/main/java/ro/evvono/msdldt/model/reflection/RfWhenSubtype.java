package ro.evvono.msdldt.model.reflection;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * View of a base class type narrowed by a determinant, named like "base(determinant)"; all
 * type-hierarchy queries go to the base element.
 */
public class RfWhenSubtype extends RfTypeAlias implements IRfClassType {

	public RfWhenSubtype(IRfClassType baseType, Determinant determinant) {
		super(DVTStringUtil.concat(new Object[] { baseType.getName(),//
				"(", determinant.toString(), ")" }),//$NON-NLS-1$ //$NON-NLS-2$
				new DataType(DVTStringUtil.concat(new Object[] { baseType.getName(), "(", determinant.toString(), ")" })));//$NON-NLS-1$//$NON-NLS-2$

		// The base is stored as the associated element; the casts in the methods below assume it
		// is an IRfClassType.
		setAssociatedElement((RfNamedElement) baseType);
		setDeterminant(determinant);
	}

	@Override
	public RfNamedElement resolveAgainstBase(Determinant context, String name,
			boolean up, boolean selectFirst, Set<Class<? extends IRfNamedElement>> allowedKinds, IRfElementFilter filter) {

		// The caller's context is ignored; lookup always uses this subtype's own determinant.
		return super.resolveAgainstBase(getDeterminant(), name, up, selectFirst, allowedKinds, filter);

	}

	@Override
	public IRfClassType getSuperType() {
		return ((IRfClassType) getAssociatedElement()).getSuperType();
	}

	@Override
	public void setSuperType(IRfClassType superLink) {
		// Changing the super type replaces the base itself rather than setting a parent of the
		// base.
		setAssociatedElement((RfNamedElement) superLink);
	}

	@Override
	public List<IRfClassType> getSuperTypes() {
		return ((IRfClassType) getAssociatedElement()).getSuperTypes();
	}

	@Override
	public Collection<IRfClassType> getSubtypes() {
		return ((IRfClassType) getAssociatedElement()).getSubtypes();
	}

	/**
	 * Subtypes are registered on the base, so the base and every view of it share one subtype set.
	 */
	@Override
	public void addSubtype(IRfClassType superLink) {
		((IRfClassType) getAssociatedElement()).addSubtype(superLink);
	}

	@Override
	public boolean isAbstract() {
		return ((IRfClassType) getAssociatedElement()).isAbstract();
	}

	@Override
	public StructKind getKind() {
		return ((IRfClassType) getAssociatedElement()).getKind();
	}

	@Override
	public boolean isSubtypeOf(IRfClassType candidate) {
		return ((IRfClassType) getAssociatedElement()).isSubtypeOf(candidate);
	}

	@Override
	public RfNamedElement resolveName(Determinant context, Set<Class<? extends IRfNamedElement>> allowedKinds,
			String name, IRfElementFilter filter) {
		// Name lookup runs on the base under the when determinant rather than the caller's
		// context, so members visible only in this subtype resolve.
		return getAssociatedElement().resolveName(getWhenDeterminant(),//
				allowedKinds, name, filter);
	}

	@Override
	protected <T extends IRfNamedElement> void collectMembersInternal(Set<IRfNamedElement> traversed,
			Collection<T> members,
			Determinant context, Class<T> byKind, String byName, int size, int maxTraversed,
			boolean mustHaveTarget, IRfNamedElement.AccessModifier requiredVisibility,
			IRfElementFilter filter)
			throws MaxSizeReachedException {
		// Member collection likewise swaps in the when determinant and shares the traversal set,
		// so the base is not visited twice.
		getAssociatedElement().collectMembersInternal(traversed, members,//
				getWhenDeterminant(), byKind, byName, size, maxTraversed,//
				mustHaveTarget, requiredVisibility, filter);
	}

}
