package ro.evvono.dvt.diagrams.fsm.model;

import de.cau.cs.kieler.core.kgraph.KGraphElement;

import java.util.Set;

/**
 * ViewSelectable data structures.
 */
public interface IFSMViewSelectable2 {
	/** Returns the set of elements representing the source of this object. */
	public Set<KGraphElement> getSourceElements();
	/** Returns the set of elements representing the target of this object. */
	public Set<KGraphElement> getTargetElements();
}
