/*
 * Represents a named scalar type that appears as "type <name>" in signatures. It keeps its members
 * in its own map through the internal get and set hooks, and reports that it is not reachable
 * through static-like access.
 */
package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.utils.DVTLinkedHashMap;

public class RfScalarType extends RfNamedElement implements IRfTypeElement {

	private static final long serialVersionUID = 1L;

	public RfScalarType(String name, boolean isEscaped) {
        super(name, isEscaped);
    }

	@Override
    public String getSignature(RfTypesResolver typesResolver) {
        StringBuilder sb = new StringBuilder();
        sb.append("type");
        sb.append(" ");
        sb.append(getName());
        return sb.toString();
    }

	@Override
	protected final DVTLinkedHashMap<String, RfNamedElement> internalGetMembers() {
		return fMembers;
	}

	@Override
	protected final void internalSetMembers(DVTLinkedHashMap<String, RfNamedElement> members) {
		fMembers = members;
	}

	@Override
	public boolean isStaticLikeAccessible() {
		return false;
	}

	/**
	 * Null until internalSetMembers assigns a map; internalGetMembers returns whatever is stored,
	 * null included.
	 */
	private DVTLinkedHashMap<String, RfNamedElement> fMembers;
}
