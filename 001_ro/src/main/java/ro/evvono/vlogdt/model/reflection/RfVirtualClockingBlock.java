/*
 * Presents a clocking block as a member of a specialized virtual interface. Its members come from
 * the original block, and its declarations, dirty state, custom class and definitions are read
 * from that original. Completeness is taken from the enclosing specialized interface. Equality and
 * hashing include both the original block and the enclosing scope, so the same block seen through
 * two specializations gives two different objects.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.List;
import java.util.Objects;

import ro.evvono.dvt.model.reflection.IRfTypeElement;

public class RfVirtualClockingBlock extends RfClockingBlock implements IRfTypeElement {
	private static final long serialVersionUID = 1L;

	private RfClockingBlock origin;

	public RfVirtualClockingBlock(RfClockingBlock clockingBlock, RfSpecializedVirtualInterface specializedInterface) {
		super(clockingBlock.getName(), clockingBlock.isEscaped(), clockingBlock.signalNames);
		this.origin = clockingBlock;
		// The member collection is the original's object, assigned rather than rebuilt.
		this.fMembers = clockingBlock.fMembers;
		this.defaultNetType = clockingBlock.defaultNetType;
		this.qualifier = clockingBlock.qualifier;
		setEnclosingScope(specializedInterface);
		setMacroZone(clockingBlock.getMacroZone());
	}

	public RfClockingBlock getOrigin() {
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
		// Members added to this copy or members of the original both count.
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
		// The hash mixes in the original block and the enclosing scope, matching the checks in
		// equals.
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
		RfVirtualClockingBlock other = (RfVirtualClockingBlock) obj;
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
