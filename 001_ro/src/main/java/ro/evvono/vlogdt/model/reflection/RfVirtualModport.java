/*
 * Presents a modport as a member of a specialized virtual interface. It shares the member and
 * clocking-name collections of the original modport. Declarations, dirty state, custom class and
 * definitions are read from that original, and completeness from the enclosing interface. Equality
 * and hashing add the original and the enclosing scope, so one modport seen through two
 * specializations gives two different objects.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.List;
import java.util.Objects;

import ro.evvono.dvt.model.reflection.IRfTypeElement;

public class RfVirtualModport extends RfModport implements IRfTypeElement {
	private static final long serialVersionUID = 1L;
	private final RfModport origin;

	public RfVirtualModport(RfModport realModport, RfSpecializedVirtualInterface specializedInterface) {
		super(realModport.getName(), realModport.isEscaped());
		this.origin = realModport;
		// Both collections are the original's objects, assigned rather than rebuilt.
		this.fMembers = realModport.fMembers;
		this.fClockingNames = realModport.fClockingNames;
		setEnclosingScope(specializedInterface);
		setMacroZone(realModport.getMacroZone());
	}

	public RfModport getOrigin() {
		return origin;
	}

	@Override
	public RfDefElement getDeclaration() {
		return origin.getDeclaration();
	}

	@Override
	public List<RfDefElement> getDeclarations() {
		return origin.getDeclarations();
	}

	@Override
	public boolean isComplete() {
		// The cast relies on the enclosing scope still being the specialized interface set in the
		// constructor.
		return ((RfSpecializedVirtualInterface) getEnclosingScope()).isComplete();
	}

	@Override
	public boolean isDirtyElement() {
		return origin.isDirtyElement();
	}

	@Override
	public Class<? extends RfNamedElement> getCustomClass() {
		return origin.getCustomClass();
	}

	@Override
	public boolean hasNoDefs(boolean lookInImplicitDefs) {
		return origin.hasNoDefs(lookInImplicitDefs);
	}

	@Override
	public boolean hasLocalMembers() {
		// True when either this copy or the original modport has local members.
		if (super.hasLocalMembers() || origin.hasLocalMembers()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return getQualifiedName(5);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// The original and the enclosing scope are mixed in to match the checks in equals.
		result = prime * result + Objects.hash(origin);
		result = prime * result + Objects.hash(getEnclosingScope());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		RfVirtualModport other = (RfVirtualModport) obj;
		if (!Objects.equals(origin, other.origin)) {
			return false;
		}
		// The enclosing scope is assumed to be non-null here.
		if (!getEnclosingScope().equals(other.getEnclosingScope())) {
			return false;
		}
		return true;
	}
}
