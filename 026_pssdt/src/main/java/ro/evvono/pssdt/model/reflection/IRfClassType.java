package ro.evvono.pssdt.model.reflection;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * A class-like type with one parent, parent interfaces and children, forming a type hierarchy.
 */
public interface IRfClassType extends IRfType, IRfNamedElement {

	IRfClassType getParent();

	List<IRfClassType> getParentInterfaces();

	void setParent(IRfClassType parent);

	public Collection<IRfClassType> getChildren();

	public void addChild(IRfClassType child);

	boolean isInterfaceClass();

	StructKind getStructKind();

	/**
	 * Do not use it directly!
	 * 
	 * @param determinant
	 * @param elements
	 * @param name
	 * @param searchClass
	 * @param contextFilter
	 * @return the local member found
	 */
	RfNamedElement getLocalMember(Determinant determinant, Set<Class<? extends IRfNamedElement>> elements, String name,
			boolean searchClass, IRfElementFilter contextFilter);

	/**
	 * Compares this type against a template type.
	 */
	boolean isLike(IRfClassType template);

	/**
	 * By default no qualifier is reported; implementations override to report their own.
	 */
	default boolean hasQualifier(int qualifier) {
		return false;
	}

	boolean isPacked();
}
