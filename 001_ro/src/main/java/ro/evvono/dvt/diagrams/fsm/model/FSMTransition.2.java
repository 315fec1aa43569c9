package ro.evvono.dvt.diagrams.fsm.model;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KGraphElement;
import de.cau.cs.kieler.core.kgraph.KNode;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.tables.ITableRowData;
import ro.evvono.dvt.fsm.debug.FSMDebugUtils;
import ro.evvono.dvt.fsm.model.IFSMInput;
import ro.evvono.dvt.fsm.model.IFSMState;
import ro.evvono.dvt.fsm.model.IFSMTransition;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.NotNull;

/**
 * Class which contains data about a transition between 2 states.
 * A transition is defined by an input and starting and ending state.
 * <P>
 * Implements the selection interfaces. In this case, the selected elements
 * are the source state and the target state.
 */
public class FSMTransition implements IFSMViewSelectable, IFSMViewSelectable2, ITableRowData, IFSMTransition {
	/** Source state. */
	private final IFSMState source;
	/** Target state. */
	private final IFSMState target;
	
	/** Input used to transition between the states. */
	private final IFSMInput input;
	
	/** Index of this transition. Used to display in a table. */
	private int index;

	/** Transition description. */
	private String description;
	/** Transition label. */
	private String label;
	
	/** Go-to-source locations of this transition. */
	private Set<GoToInfo> goToInfos;
	
	/** The Kieler edge representing this transition on a graph. */
	private KEdge edge;
	
	/**
	 * Primary constructor. Creates a {@code FSMTransition} from two {@code FSMState}
	 * with a specified description, label and input.
	 */
	protected FSMTransition(FSMInput input, IFSMState source, IFSMState target, String label, String description) {
		// The input is kept as given; getInput declares it non-null, but this constructor does not
		// check it.
		this.input = input;
		this.source = source;
		this.target = target;
		this.label = label;
		this.description = description;
	}
	
	/** Returns the source state. */
	@Override
	public IFSMState getSource() {
		return source;
	}
	
	/**
	 * Sets the Kieler edge which represents this transition on the graph.
	 */
	public void setEdge(KEdge edge) {
		this.edge = edge;
	}
	
	/**
	 * Returns the Kieler edge which represents this transition on the graph.
	 */
	public KEdge getEdge() {
		return edge;
	}
	
	/** Returns the target state. */
	@Override
	public IFSMState getTarget() {
		return target;
	}

	/** Gets the index value for this transition. */
	@Override
	public int getIndex() {
		return index;
	}
	
	/** Sets the index value for this transition. */
	@Override
	public void setIndex(int index) {
		this.index = index;
	}
	
	/** Gets the input used to transition between states. */
	@Override
	public @NotNull IFSMInput getInput() {
		return input;
	}

	/** Returns the description for this transition. */
	public String getDescription() {
		return description;
	}
	
	/** Gets the label displayed for this transition. */
	public String getLabel() {
		return label;
	}
	
	/** {@inheritDoc} */
	@Override
	public void addGoToInfo(GoToInfo goToInfo) {
		// A null location is ignored, so the set never holds null.
		if(goToInfo == null) {
			return;
		}
		// The set is created only on the first add, so transitions without locations allocate
		// nothing.
		if(goToInfos == null) {
			goToInfos = new LinkedHashSet<GoToInfo>();
		}
		// The LinkedHashSet drops duplicates and keeps insertion order, which decides which
		// location openSource opens.
		goToInfos.add(goToInfo);
	}

	/** {@inheritDoc} */
	@Override
	public Set<GoToInfo> getAllGoToInfos() {
		// Returns the live set when one exists, so callers that change it change this transition.
		if(goToInfos == null) {
            return Collections.emptySet();
        }
		return goToInfos;
	}
	
	/** Sets the go to info data structures. */
	public void setGoToInfos(Collection<GoToInfo> goToInfos) {
		// Copies the argument into a new LinkedHashSet and replaces any earlier locations; a null
		// collection throws.
		this.goToInfos = new LinkedHashSet<GoToInfo>(goToInfos);
	}
	
	/** Gets the set of go to info data structures specific for this element. */
	public Set<GoToInfo> getGoToInfosOrEmpty() {
		// An empty set and a missing set are both reported as the shared immutable empty set.
		return goToInfos == null || goToInfos.isEmpty() ? Collections.<GoToInfo>emptySet() : goToInfos;
	}
	
	/** Opens the implementation for this transition. */
	@Override
	public void openSource(IProject project, boolean executeCmd) {
		// Only the first location in insertion order is opened; the others are kept for listing
		// only.
		if(goToInfos != null && !goToInfos.isEmpty()) {
			goToInfos.iterator().next().open(project, executeCmd);
		} else {
			// With no location nothing opens; the miss is only logged.
			FSMDebugUtils.log("Go to source null for transition '" + toString() + "'");
		}
	}
	
	/** Gets the single element representing the source state of this transition. */
	@Override
	public Set<KGraphElement> getSourceElements() {
		// The cast assumes the source is an FSMState; any other IFSMState implementation throws
		// ClassCastException.
		KNode sourceNode = ((FSMState) source).getGraphNode();
		if(sourceNode != null) {
			// A state with no graph node yet gives an empty set rather than a set holding null.
			return Collections.<KGraphElement>singleton(sourceNode);
		}
		return Collections.emptySet();
	}

	/** Gets the single element representing the target state of this transition. */
	@Override
	public Set<KGraphElement> getTargetElements() {
		// Same FSMState cast assumption as for the source.
		KNode targetNode = ((FSMState) target).getGraphNode();
		if(targetNode != null) {
			return Collections.<KGraphElement>singleton(targetNode);
		}
		return Collections.emptySet();
	}
	
	/** Returns a description of this transition. */
	@Override
	public String toString() {
		return "" + source + " ---(" + input + ")---> " + target;
	}

	/** Returns the hashcode for this transition. */
	@Override
	public int hashCode() {
		// The input is left out of the hash to stay consistent with equals, which also ignores it.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((target == null) ? 0 : target.hashCode());
		result = prime * result + ((source == null) ? 0 : source.hashCode());
		return result;
	}

	/** Compares this object with another one. */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FSMTransition other = (FSMTransition) obj;
		// Equality uses target and source only, so two transitions between the same states on
		// different inputs are equal and collapse in a hash set.
		if (target == null) {
			if (other.target != null)
				return false;
		} else if (!target.equals(other.target))
			return false;
		if (source == null) {
			if (other.source != null)
				return false;
		} else if (!source.equals(other.source))
			return false;
		return true;
	}

	/**
	 * Transitions are never shown as disabled.
	 */
	@Override
	public boolean isDisabled() {
		return false;
	}

	@Override
	public Collection getGoToInfos() {
		return getGoToInfosOrEmpty();
	}
}
