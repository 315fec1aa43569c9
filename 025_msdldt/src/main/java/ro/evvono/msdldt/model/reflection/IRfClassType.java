package ro.evvono.msdldt.model.reflection;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Class-like type with one parent, parent interfaces and child types.
 */
public interface IRfClassType extends IRfNamedElement {
	public IRfClassType getParentClass();

	/**
	 * Sets the parent class returned by getParentClass.
	 */
	public void setParent(IRfClassType classType);
	
	public List<IRfClassType> getParentInterfaces();

	public Collection<IRfClassType> getChildren();

	/**
	 * Registers a child type; this does not set the child's parent.
	 */
	public void addChild(IRfClassType classType);

	public boolean isInterfaceClass();

	public StructKind getStructKind();

	/**
	 * Return a member, excluding parents,  of this class if it corresponds to kind, determinant, name and filter
	 * 
	 * @param determinant
	 * @param kind
	 * @param name
	 * @param visibilityFilter
	 * @return the member, null if nothing correspond to requirements
	 */
	public RfNamedElement getLocalMember(Determinant determinant, Set<Class<? extends IRfNamedElement>> kind, String name, IRfElementFilter visibilityFilter);

    /**
     * Compares this class type with another one.
     */
    boolean isLike(IRfClassType classType2);
}
