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
 * A transition from source to target on an input; equality and hash use only source and target, so
 * two transitions between the same states on different inputs are equal.
 * <p>
 * Class which contains data about a transition between 2 states.
 * A transition is defined by an input and starting and ending state.
 * <P>
 * Implements the selection interfaces. In this case, the selected elements
 * are the source state and the target state.
 */
public class FSMTransition implements IFSMViewSelectable, IFSMViewSelectable2, ITableRowData, IFSMTransition {


  /**
   * The input is stored but left out of equals and hashCode.
   */
  private final IFSMState source;
  private final IFSMInput input;
  private final IFSMState target;
  private int order;
  private Set<GoToInfo> sourceInfos;
  private KEdge graphEdge;
  private String label;
  private String displayName;

  protected FSMTransition(FSMInput input, IFSMState source, IFSMState target, String displayName, String label) {
    this.input = input;
    this.source = source;
    this.target = target;
    this.displayName = displayName;
    this.label = label;
  }

  /**
   * Returns the source property.
   */
  @Override
  public IFSMState getSource() {
    return this.source;
  }

  /**
   * The graph element associated to the transition
   * 
   * @return graph element
   */
  public KEdge getGraphEdge() {
    return graphEdge;
  }

  /**
   * Sets the graph element of the transition
   * 
   * @param graphEdge
   *          graph element to be set
   */
  public void setGraphEdge(KEdge graphEdge) {
    this.graphEdge = graphEdge;
  }

  @Override
  public IFSMState getTarget() {
    return target;
  }

  @Override
  public int getOrder() {
    return order;
  }

  @Override
  public void setOrder(int order) {
    this.order = order;
  }

  /**
   * Returns input property.
   */
  @NotNull
  @Override
  public IFSMInput getInput() {
    return input;
  }

  /**
   * Returns the string to be displayed inside the table.
   * 
   * @return the table label
   */
  public String getLabel() {
    return this.label;
  }

  /**
   * Returns the displayName property.
   */
  public String getDisplayName() {
    return displayName;
  }

  @Override
  public void addSourceInfo(GoToInfo sourceInfo) {
    if (sourceInfo == null) {
      return;
    }
    // Created lazily; null locations are ignored and duplicates kept once, in insertion order.
    if (this.sourceInfos == null) {
      this.sourceInfos = new LinkedHashSet<GoToInfo>();
    }
    this.sourceInfos.add(sourceInfo);
  }

  @Override
  public Set<GoToInfo> getSourceInfos() {
    // Returns the live set when present, so callers adding to it change this transition.
    return this.sourceInfos == null ? Collections.emptySet() : this.sourceInfos;
  }
  
  public void setSourceInfos(Collection<GoToInfo> value) {
    // Copies the given collection; a null argument throws NullPointerException.
    this.sourceInfos = new LinkedHashSet<GoToInfo>(value);
  }

  public Set<GoToInfo> getSourceInfoSet() {
    return (sourceInfos == null || sourceInfos.isEmpty()) ? Collections.<GoToInfo> emptySet() : sourceInfos;
  }

  @Override
  public void openSource(IProject project, boolean activate) {
    if (sourceInfos != null && !sourceInfos.isEmpty()) {
      // Opens the first location added.
      sourceInfos.iterator().next().open(project, activate);
    } else {
      FSMDebugUtils.log("Go to source null for transition '" + toString() + "'");
    }
  }
  
  @Override
  public Set<KGraphElement> getPredecessorElements() {
    // Assumes source and target are FSMState instances; a state without a graph node yields an
    // empty set.
    KNode sourceNode = ((FSMState) this.source).getGraphNode();
    return (sourceNode == null) ? Collections.<KGraphElement> emptySet() : Collections.<KGraphElement> singleton(sourceNode);
  }

  @Override
  public Set<KGraphElement> getSuccessorElements() {
    KNode targetNode = ((FSMState) this.target).getGraphNode();
    return (targetNode == null) ? Collections.<KGraphElement> emptySet() : Collections.<KGraphElement> singleton(targetNode);
  }

  @Override
  public String toString() {
    final StringBuilder builder = new StringBuilder();
    builder.append(this.source).append(" ---(").append(this.input).append(")---> ").append(this.target);
    return builder.toString();
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((this.target == null) ? 0 : this.target.hashCode());
    result = prime * result + ((this.source == null) ? 0 : this.source.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    FSMTransition other = (FSMTransition) obj;
    if (this.target == null) {
      if (other.target != null)
        return false;
    } else if (!this.target.equals(other.target))
      return false;
    if (this.source == null) {
      if (other.source != null)
        return false;
    } else if (!this.source.equals(other.source))
      return false;
    return true;
  }

  @Override
  public boolean isHidden() {
    return false;
  }

  @Override
  public Collection getSourceLocations() {
    return getSourceInfoSet();
  }
	
	/** Transition description. */
	private String description;
	
	/** Go-to-source locations of this transition. */
	private Set<GoToInfo> goToInfos;
	
	/** The Kieler edge representing this transition on a graph. */
	private KEdge edge;
	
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

	

	/** Returns the description for this transition. */
	public String getDescription() {
		return description;
	}
	
	/** {@inheritDoc} */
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

	/**
	 * Transitions are never shown as disabled.
	 */
	public boolean isDisabled() {
		return false;
	}

	@Override
	public Collection getGoToInfos() {
		return getGoToInfosOrEmpty();
	}
}
