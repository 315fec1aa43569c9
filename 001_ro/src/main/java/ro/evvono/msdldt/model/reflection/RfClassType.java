/*
 * Base class for class-like types that keep a link to one supertype and a lazily built set of
 * subtypes; isLike uses the supertype chain to test compatibility. setParent and addChild each set
 * only one side of the link, so callers must set both. removeDeclaration and deepClean undo the
 * link from the subtype side.
 */
package ro.evvono.msdldt.model.reflection;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class RfClassType extends RfMembersContainer implements IRfClassType {

	protected IRfClassType superType;
	private Set<IRfClassType> subtypes;

	protected RfClassType(String name) {
		super(name);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		RfClassType element = (RfClassType) super.clone();
		// don't clone the subtypes and supertype
		return element;
	}

	@Override
	public String getScopeName() {
		return "ro.evvono.msdldt.templates.contextType.unknown";
	}

	@Override
	public void removeDeclaration(RfDefElement def) {
		super.removeDeclaration(def);

		// Unlinks only once the last declaration is gone, so a type still declared elsewhere keeps
		// its supertype.
		if (hasNoDefs(false) && superType != null) {
			Collection<IRfClassType> subclasses = superType.getChildren();
			if (subclasses != null) {
				subclasses.remove(this);
			}
			superType = null;
		}
	}

	@Override
	public void addChild(IRfClassType subtype) {
		if (subtypes == null) {
			subtypes = new HashSet<IRfClassType>();
		}
		subtypes.add(subtype);
	}

	@Override
	public IRfClassType getParentClass() {
		return superType;
	}

	@Override
	public void setParent(IRfClassType classType) {
		superType = classType;
	}

	@Override
	public List<IRfClassType> getParentInterfaces() {
		return null;
	}

	@Override
	public Collection<IRfClassType> getChildren() {
		// Null until the first addChild, and again after deepClean.
		return subtypes;
	}

	@Override
	public boolean isInterfaceClass() {
		return false;
	}

	@Override
	public void deepClean() {
		super.deepClean();

		if (superType != null) {
			Collection<IRfClassType> subclasses = superType.getChildren();
			if (subclasses != null) {
				subclasses.remove(this);
			}
			superType = null;
		}

		subtypes = null;
	}

	@Override
	public boolean isLike(IRfClassType other) {
		if (other == null) {
			return false;
		}

		if (this == other) {
			return true;
		}

		// Walks upward. If A extends B and B extends C, A.isLike(C) calls B.isLike(C), then
		// C.isLike(C), which is true by identity.
		if (superType == null) {
			return false;
		}

		// An RfWhenSubtype argument is replaced by its associated element before the upward walk,
		// but only after the identity test against the wrapper itself.
		if (other instanceof RfWhenSubtype) {
			return superType.isLike((IRfClassType) ((RfWhenSubtype) other).getAssociatedElement());
		}

		return superType.isLike(other);
	}

}
