package ro.evvono.msdldt.model.reflection;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Represents all the information on a class (name, fields, methods, children
 * classes...).
 * 
 * 
 */
public abstract class RfClassType extends RfMembersContainer implements IRfClassType {

	/**
	 * This class extends the designated parent class.
	 */
	protected IRfClassType parent;

	/**
	 * This class is extended by the classes in this collection.
	 */
	private Set<IRfClassType> children;

	/**
	 * Create a class with the given name.
	 * 
	 * @param name
	 */
	protected RfClassType(String name) {
		super(name);
	}

	/**
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		RfClassType copy = (RfClassType) super.clone();
		return copy;
	}

	/**
	 * Get the name of the context type the receiver belongs to according to the
	 * Platform.
	 * 
	 * @see ro.evvono.dvt.model.reflection.IRfNamedElement#getContextType()
	 */
	@Override
	public String getContextType() {
		return "ro.evvono.msdldt.templates.contextType.unknown";
	}

	@Override
	public void removeLayer(RfDefElement layer) {
		super.removeLayer(layer);
		// The link to the parent is cut only once no definition layers remain, so a class that is
		// still defined elsewhere stays in its parent's children.
		if (hasNoDefs(false) && parent != null) {
			Collection<IRfClassType> parentChildren = parent.getChildren();
			if (parentChildren != null) {
				// The parent's children set is changed directly, so addChild and removal keep the
				// two sides of the hierarchy in step.
				parentChildren.remove(this);
			}
			parent = null;
		}
	}

	@Override
	public void addChild(IRfClassType clazz) {
		if (children == null) {
			children = new HashSet<IRfClassType>();
		}
		children.add(clazz);
	}

	@Override
	public IRfClassType getParentClass() {
		return parent;
	}

	@Override
	public List<IRfClassType> getParentInterfaces() {
		// Null, not an empty list, means there are no parent interfaces; callers must check for
		// it.
		return null;
	}

	@Override
	public Collection<IRfClassType> getChildren() {
		// This stays null until the first addChild, so callers must handle null as well as empty.
		return children;
	}

	@Override
	public boolean isInterfaceClass() {
		return false;
	}

	@Override
	public void deepClean() {
		super.deepClean();
		if (parent != null) {
			Collection<IRfClassType> parentChildren = parent.getChildren();
			if (parentChildren != null) {
				parentChildren.remove(this);
			}
			parent = null;
		}
		// Children are only forgotten here; their own parent fields are left as they are.
		children = null;
	}

	/**
	 * If the classes are equal, return true, else check the parents.
	 * 
	 * @param clazz
	 */
	@Override
	public boolean isLike(IRfClassType clazz) {
		if (clazz == null) {
			return false;
		}
		if (this == clazz) {
			return true;
		}
		if (parent == null) {
			return false;
		}
		// The argument is unwrapped only after the identity check fails, so a when-subtype
		// compares against this class's ancestors through its associated type. The cast fails if
		// that type is not an IRfClassType.
		if (clazz instanceof RfWhenSubtype) {
			return parent.isLike((IRfClassType) ((RfWhenSubtype) clazz).getAssociatedType());
		}
		// The check walks up the parent chain; a chain with a cycle would recurse forever.
		return parent.isLike(clazz);
	}
}
