package ro.evvono.msdldt.model.reflection;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base for types that keep a single super type and a lazily created set of known subtypes.
 */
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
	public String getContextType() {
		return "ro.evvono.msdldt.templates.contextType.unknown";
	}

	@Override
	public void clearDefinition(RfDefElement def) {
		super.clearDefinition(def);

		// The link to the super type is cut only once no definition is left, so a type defined in
		// several places keeps it until its last definition goes.
		if (hasNoDefs(false) && superType != null) {
			Collection<IRfClassType> subclasses = superType.getSubtypes();
			if (subclasses != null) {
				subclasses.remove(this);
			}
			superType = null;
		}
	}

	@Override
	public void addSubtype(IRfClassType subtype) {
		if (subtypes == null) {
			subtypes = new HashSet<IRfClassType>();
		}
		subtypes.add(subtype);
	}

	@Override
	public IRfClassType getSuperType() {
		return superType;
	}

	@Override
	public List<IRfClassType> getTypeArguments() {
		return null;
	}

	@Override
	public Collection<IRfClassType> getSubtypes() {
		// Null until the first subtype is added, and again after deepClean.
		return subtypes;
	}

	@Override
	public boolean isDerivedType() {
		return false;
	}

	@Override
	public void deepClean() {
		super.deepClean();

		if (superType != null) {
			Collection<IRfClassType> subclasses = superType.getSubtypes();
			if (subclasses != null) {
				subclasses.remove(this);
			}
			superType = null;
		}

		subtypes = null;
	}

	@Override
	public boolean isSubtypeOf(IRfClassType other) {
		if (other == null) {
			return false;
		}

		if (this == other) {
			return true;
		}

		if (superType == null) {
			return false;
		}

		// A when-subtype is compared by its actual type, and only from the super type on; a
		// when-subtype is matched against this type itself only by identity.
		if (other instanceof RfWhenSubtype) {
			return superType.isSubtypeOf((IRfClassType) ((RfWhenSubtype) other).getActualType());
		}

		return superType.isSubtypeOf(other);
	}

}
