package ro.evvono.msdldt.model.reflection;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * A class type narrowed by a determinant; delegates to the aliased class type.
 * 
 */
public class RfWhenSubtype extends RfTypeAlias implements IRfClassType {

	/**
	 * Both the name and the data type are "Super(det)", e.g. superfield "car" with a determinant
	 * printing "x" gives "car(x)".
	 */
	public RfWhenSubtype(IRfClassType superfield, Determinant d) {
		super(DVTStringUtil.concat(new Object[] { superfield.getName(), "(", d.toString(), ")" }), new DataType(DVTStringUtil //$NON-NLS-1$ //$NON-NLS-2$
				.concat(new Object[] { superfield.getName(), "(", d.toString(), ")" }))); //$NON-NLS-1$ //$NON-NLS-2$
		setAliasedType((RfNamedElement) superfield);
		setDeterminant(d);
	}

	/**
	 * Searches members with this element's own context determinant instead of
	 * the given one.
	 */
	@Override
	public RfNamedElement findMember(Determinant det, String name, boolean allowConflict, boolean search, Set<Class<? extends IRfNamedElement>> tofind,
			IRfElementFilter fil) {
		// The caller's determinant is ignored so member search always applies this subtype's own
		// context determinant.
		return super.findMember(getContextDeterminant(), name, allowConflict, search, tofind, fil);
	}

	/**
	 * All class-type queries go to the aliased type, which must implement IRfClassType or the cast
	 * fails.
	 */
	@Override
	public IRfClassType getSuperType() {
		return ((IRfClassType) getAliasedType()).getSuperType();
	}

	@Override
	public void setSuperType(IRfClassType type) {
		setAliasedType((RfNamedElement) type);
	}

	@Override
	public List<IRfClassType> getParentTypes() {
		return ((IRfClassType) getAliasedType()).getParentTypes();
	}

	@Override
	public Collection<IRfClassType> getChildTypes() {
		return ((IRfClassType) getAliasedType()).getChildTypes();
	}

	@Override
	public void addChildType(IRfClassType type) {
		((IRfClassType) getAliasedType()).addChildType(type);
	}

	@Override
	public boolean isAbstract() {
		return ((IRfClassType) getAliasedType()).isAbstract();
	}

	@Override
	public StructKind getKind() {
		return ((IRfClassType) getAliasedType()).getKind();
	}

	@Override
	public boolean isSubtypeOf(IRfClassType superType) {
		return ((IRfClassType) getAliasedType()).isSubtypeOf(superType);
	}

	@Override
	public RfNamedElement resolveElement(Determinant superDet, Set<Class<? extends IRfNamedElement>> tofind, String searchName, IRfElementFilter fil) {

		// The determinant given by the caller is replaced by the subtype's own, so lookups stay
		// narrowed to it.
		Determinant d = getDeterminant();

		return getAliasedType().resolveElement(d, tofind, searchName, fil);
	}

	@Override
	protected <T extends IRfNamedElement> void collectMembersExcluding(Set<IRfNamedElement> excludeSet, Collection<T> coll, Determinant det, Class<T> cls, String prefix,
			int unit, int startAt, boolean allowConflict, IRfNamedElement.AccessModifier upper, IRfElementFilter fil) throws MaxSizeReachedException {

		Determinant d = getDeterminant();

		getAliasedType().collectMembersExcluding(excludeSet, coll, d, cls, prefix, unit, startAt, allowConflict, upper, fil);
	}
}
