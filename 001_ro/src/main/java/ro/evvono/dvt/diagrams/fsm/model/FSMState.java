/*
 * A state node of the diagram model, linked to its outgoing and incoming transitions, its source
 * location and the layout node drawn for it. Outgoing transitions live in a map keyed by input and
 * created on the first add; incoming ones are split over two sets, one filled by addIncoming and
 * one by addIncomingTransition, and getSourceElements is the only method that reads both. The
 * element methods map neighbouring states and transitions to graph nodes and edges, so they expect
 * those neighbours to be FSMState and FSMTransition objects and leave out any that have not been
 * drawn. Equality plus a fixed hash let a map or set merge states that stand for the same value.
 */
package ro.evvono.dvt.diagrams.fsm.model;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KGraphElement;
import de.cau.cs.kieler.core.kgraph.KNode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.eclipse.core.resources.IProject;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.fsm.debug.FSMDebugUtils;
import ro.evvono.dvt.fsm.model.IFSMInput;
import ro.evvono.dvt.fsm.model.IFSMState;
import ro.evvono.dvt.fsm.model.IFSMTransition;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.RfElementPathInProject;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;

/**
 * A state of the diagram model; outgoing transitions are keyed by input, so each input leads to at
 * most one transition.
 * <p>
 * One FSM state. Equality uses the enum or parameter element when both states have one, then the
 * number when both are known, and otherwise the name.
 */
public class FSMState implements IFSMViewSelectable, IFSMViewSelectable2, IFSMState {

  private String name;
  private String label;
  private RfElementPathInProject elementPath;
  /**
   * Integer.MIN_VALUE means the number is unknown; equals compares numbers only when both states
   * have one.
   */
  private int stateId = Integer.MIN_VALUE;
  /**
   * Stays null until the first addTransition, so a state without outgoing transitions holds no
   * map.
   */
  private Map<IFSMInput, IFSMTransition> transitionsByInput;
  private Set<IFSMTransition> incoming;
  private boolean initial;
  private boolean anyState;
  private GoToInfo sourceInfo;
  
  public static final String VOID_NAME = "void";

  /**
   * Has no element path and an unknown number, so equals matches it with any FSMState named
   * "void", whatever that state's number.
   */
  public static final FSMState VOID_STATE = new FSMState(VOID_NAME, VOID_NAME, null, Integer.MIN_VALUE);

  public static final String ANY_STATE_NAME = "[ ANY STATE ]";

  public static final HidImplicit ANY_STATE_IMPLICIT = HidUtils.makeStandInImplicit(ANY_STATE_NAME,
      IHidImplicitConstants.ImplicitType.QUA_NUMBER.id);

  private KNode graphNode;

  protected FSMState(String name, String label, RfElementPathInProject elementPath, int stateId) {
    this.name = name;
    this.label = label;
    this.elementPath = elementPath;
    this.stateId = stateId;
  }

  /**
   * Returns the name property
   */
  @Override
  public String getName() {
    return name;
  }

  /**
   * Returns the label property.
   */
  @Override
  public String getLabel() {
    return label;
  }

  /**
   * Sets the label property.
   */
  @Override
  public void setLabel(String label) {
    this.label = label;
  }
  
  public void setGraphNode(KNode graphNode) {
    this.graphNode = graphNode;
  }
  
  public KNode getGraphNode() {
    return graphNode;
  }
  
  @Override
  public IRfNamedElement getNamedElement() {
    // Resolves the path again on each call; null when the state has no path.
    return elementPath != null ? elementPath.toNamedElement() : null;
  }
  
  /**
   * Returns the start state property.
   */
  @Override
  public boolean isInitial() {
    return initial;
  }

  /**
   * Sets the start state property.
   */
  @Override
  public void setInitial(boolean startState) {
    this.initial = startState;
  }

  @Override
  public boolean isAnyState() {
    return anyState;
  }

  @Override
  public void setAnyState(boolean anyState) {
    this.anyState = anyState;
  }

  /**
   * Returns the outgoing transitions property.
   */
  @NotNull
  @Override
  public Collection<IFSMTransition> getTransitions() {
    return getTransitions(false);
  }
  
  /**
   * Returns the outgoing transitions property.
   */
  @Override
  public Collection<IFSMTransition> getTransitions(boolean allowSorting) {
    // An unsorted call returns the live values view of the map, which reflects later additions; a
    // sorted call returns a new list that can be changed freely.
    if (this.transitionsByInput == null) {
      return Collections.<IFSMTransition> emptySet();
    } else if (!allowSorting) {
      return this.transitionsByInput.values();
    } else {
      ArrayList<IFSMTransition> result = new ArrayList<IFSMTransition>(this.transitionsByInput.values());
      // Sorts by the offset of each transition's first source location, so offsets 40 and 12 put
      // the one at 12 first. A transition with no location compares equal to any other.
      Collections.sort(result, (t1, t2) -> {
          Iterator<GoToInfo> iter1 = t1.getSourceInfos().iterator();
          Iterator<GoToInfo> iter2 = t2.getSourceInfos().iterator();
          if (iter1.hasNext() && iter2.hasNext())
            return iter1.next().offset - iter2.next().offset;
          else
            return 0;
      });
      return result;
    }
  }

  /**
   * Returns the transition for the input
   * 
   * @param input
   * @return the transition, or null if there is none
   */
  @Override
  public IFSMTransition getTransition(IFSMInput input) {
    // Null both when nothing has been added yet and when no transition uses this input.
    return (this.transitionsByInput == null) ? null : this.transitionsByInput.get(input);
  }

  /**
   * Adds a transition to the {@link FSMState}
   * 
   * @param transition
   *          transition to be added
   */
  @Override
  public void addTransition(IFSMTransition transition) {
    if (this.transitionsByInput == null) {
      this.transitionsByInput = new LinkedHashMap<IFSMInput, IFSMTransition>(4);
    }

    // A second transition on the same input replaces the first but keeps its place in the order.
    // Only a replacement by a different object is logged, so adding the same transition again is
    // silent.
    IFSMTransition old = this.transitionsByInput.put(transition.getInput(), transition);
    FSMDebugUtils.logIf(old != null && old != transition, "Ambigous next state! Same input for different transactions", this, old,
        transition);
  }

  /**
   * Adds a icoming transition to the {@link FSMState}
   * 
   * @param transition
   *          transition to be added
   */
  @Override
  public void addIncoming(IFSMTransition transition) {
    if (this.incoming == null) {
      this.incoming = new LinkedHashSet<IFSMTransition>(4);
    }

    // A set, so an equal transition is ignored; for FSMTransition objects equality looks only at
    // source and target, so of two transitions between the same pair of states on different inputs
    // only the first is kept.
    this.incoming.add(transition);
  }
  
  @Override
  public boolean removeIncoming(IFSMTransition transition) {
    boolean ret = false;
    // A null transition, or a state that has no incoming set yet, gives false and changes nothing.
    if (this.incoming != null && transition != null) {
      ret = this.incoming.remove(transition);
    }
    return ret;
  }

  /**
   * Gets the incoming transitions to this state
   */
  @NotNull
  @Override
  public Collection<? extends IFSMTransition> getIncoming() {
    return getIncoming(false);
  }

  /**
   * Gets the incoming transitions to this state
   */
  @Override
  public Collection<? extends IFSMTransition> getIncoming(boolean allowSorting) {
    if (this.incoming == null) {
      return Collections.<IFSMTransition> emptySet();
    } else if (!allowSorting) {
      // Returns the live set itself; a sorted call copies it and orders it as getTransitions does.
      return this.incoming;
    } else {
      ArrayList<IFSMTransition> result = new ArrayList<IFSMTransition>(this.incoming);
      Collections.sort(result, (t1, t2) -> {
          Iterator<GoToInfo> iter1 = t1.getSourceInfos().iterator();
          Iterator<GoToInfo> iter2 = t2.getSourceInfos().iterator();
          if (iter1.hasNext() && iter2.hasNext())
            return iter1.next().offset - iter2.next().offset;
          else
            return 0;
      });
      return result;
    }
  }

  @Override
  public void addSourceInfo(GoToInfo goToInfo) {
    // Overwrites any earlier location, so only the last one given is kept.
    this.sourceInfo = goToInfo;
  }
  
  public Set<GoToInfo> getGoToInfos() {
    return sourceInfo != null ? Collections.singleton(sourceInfo) : Collections.<GoToInfo> emptySet();
  }
  
  @Override
  public void openSource(IProject project, boolean activate) {
    if (sourceInfo != null) {
      sourceInfo.open(project, activate);
    } else {
      // Without a location the request is only logged and no editor opens.
      FSMDebugUtils.log("Go to source null for state '" + getName() + "'");
    }
  }

  @NotNull
  @Override
  public Set<KGraphElement> getPredecessorElements() {
    // Nodes of the predecessor states come first, then the edges of the incoming transitions. The
    // edge used is the one given through setGraphEdge, and a null node or edge is skipped.
    Set<IFSMState> incomingNodes = getPredecessorStates();
    Collection<? extends IFSMTransition> edges = getIncoming();
    Set<KGraphElement> ret = new LinkedHashSet<KGraphElement>(incomingNodes.size() + edges.size());
    for (IFSMState node : incomingNodes) {
      KNode gNode = ((FSMState) node).getGraphNode();
      if (gNode != null)
        ret.add(gNode);
    }
    for (IFSMTransition edge : edges) {
      KEdge gEdge = ((FSMTransition) edge).getGraphEdge();
      if (gEdge != null)
        ret.add(gEdge);
    }
    return ret;
  }

  @Override
  public Set<KGraphElement> getSuccessorElements() {
    // Mirrors getPredecessorElements for the other direction: target states of outgoing
    // transitions, then the edges of those transitions.
    Set<IFSMState> incomingNodes = getSuccessorStates();
    Collection<IFSMTransition> edges = getTransitions();
    Set<KGraphElement> ret = new LinkedHashSet<KGraphElement>(incomingNodes.size() + edges.size());
    for (IFSMState node : incomingNodes) {
      KNode gNode = ((FSMState) node).getGraphNode();
      if (gNode != null)
        ret.add(gNode);
    }
    for (IFSMTransition edge : edges) {
      KEdge gEdge = ((FSMTransition) edge).getGraphEdge();
      if (gEdge != null)
        ret.add(gEdge);
    }
    return ret;
  }

  /**
   * Source states of the incoming transitions, in insertion order.
   */
  public Set<IFSMState> getPredecessorStates() {
    Set<IFSMState> ret = new LinkedHashSet<IFSMState>();
    for (IFSMTransition transition : getIncoming()) {
      ret.add(transition.getSource());
    }
    return ret;
  }

  /**
   * Target states of the outgoing transitions, in insertion order.
   */
  public Set<IFSMState> getSuccessorStates() {
    Set<IFSMState> ret = new LinkedHashSet<IFSMState>();
    for (IFSMTransition transition : getTransitions()) {
      ret.add(transition.getTarget());
    }
    return ret;
  }

  @Override
  public String toString() {
    return label;
  }

  @Override
  public int hashCode() {
    // equals may match states by element, by id or by name, so no single field is shared by all
    // equal states; the hash is therefore constant.
    return 31;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // A subclass instance never equals an FSMState, because the classes must match exactly.
    if (getClass() != obj.getClass())
      return false;
    FSMState other = (FSMState) obj;
    
    // An enum literal, generic or constant names a fixed value, so when both states resolve to one
    // the elements alone decide, and number and name are ignored.
    IRfNamedElement myNamedElement = elementPath != null ? elementPath.toNamedElement() : null;
    IRfNamedElement otherNamedElement = other.elementPath != null ? other.elementPath.toNamedElement() : null;
    if (myNamedElement != null && otherNamedElement != null
        && (ELUtils.isGenericOrConstant(myNamedElement) || ELUtils.isEnumLiteral(myNamedElement))
        && (ELUtils.isGenericOrConstant(otherNamedElement) || ELUtils.isEnumLiteral(otherNamedElement))) {
      return myNamedElement.equals(otherNamedElement);
    }
    
    // Otherwise known numbers decide: states numbered 3 and 3 are equal even when named IDLE and
    // WAIT. If either number is unknown, the names decide, and two null names count as equal.
    if (this.stateId != Integer.MIN_VALUE && other.stateId != Integer.MIN_VALUE) {
      if (this.stateId != other.stateId) {
        return false;
      }
    } else {
      if (this.name == null) {
        if (other.name != null)
          return false;
      } else if (!this.name.equals(other.name))
        return false;
    }
    return true;
  }

  @Override
  public Collection getSourceLocations() {
    return getGoToInfos();
  }


  /**
   * Numeric value of the state, or Integer.MIN_VALUE when it is not known.
   */
  private int number = Integer.MIN_VALUE;
  private Set<IFSMTransition> incomingTransitions;
  private boolean selected;
  private GoToInfo goToInfo;

  /**
   * Used to identify an "any" state.
   */
  public final static HidImplicit ANY_STATE_HID = HidUtils.makeStandInImplicit(ANY_STATE_NAME,
      IHidImplicitConstants.ImplicitType.QUA_NUMBER.id);

  public IRfNamedElement getElement() {
    return elementPath != null ? elementPath.toNamedElement() : null;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  /**
   * Fills the second incoming set, separate from the one addIncoming fills; getIncoming and
   * getPredecessorStates never see these transitions.
   */
  public void addIncomingTransition(IFSMTransition transition) {
    if (incomingTransitions == null) {
      incomingTransitions = new LinkedHashSet<>(4);
    }
    incomingTransitions.add(transition);
  }

  public boolean removeIncomingTransition(IFSMTransition transition) {
    if (incomingTransitions == null || transition == null) {
      return false;
    }

    return incomingTransitions.remove(transition);
  }

  @NotNull
  public Collection<? extends IFSMTransition> getIncomingTransitions() {
    return getIncomingTransitions(false);
  }

  /**
   * Same contract as getIncoming, but over the set filled by addIncomingTransition.
   */
  public Collection<? extends IFSMTransition> getIncomingTransitions(boolean sort) {
    if (incomingTransitions == null) {
      return Collections.emptySet();
    }
    if (!sort) {
      return incomingTransitions;
    }

    final List<IFSMTransition> transitions = new ArrayList<>(incomingTransitions);

    Collections.sort(transitions, (IFSMTransition tr1, IFSMTransition tr2) -> {
      final Iterator<GoToInfo> goToInfoIterator1 = tr1.getSourceInfos().iterator();
      final Iterator<GoToInfo> goToInfoIterator2 = tr2.getSourceInfos().iterator();
      if (goToInfoIterator1.hasNext() && goToInfoIterator2.hasNext()) {
        final int offset1 = goToInfoIterator1.next().offset;
        final int offset2 = goToInfoIterator2.next().offset;
        return offset1 - offset2;
      }
      return 0;
    });

    return transitions;

  }

  /**
   * Kept apart from the location given to addSourceInfo; only getGoToInfos3 returns it, and
   * openSource does not use it.
   */
  public void setGoToInfo(GoToInfo goToInfo) {
    this.goToInfo = goToInfo;
  }

  public Set<GoToInfo> getGoToInfos3() {
    return goToInfo != null ? Collections.singleton(goToInfo) : Collections.emptySet();
  }

  @NotNull
  @Override
  public Set<KGraphElement> getSourceElements() {
    // Both incoming sets are merged into one ordered set first, so a transition found in both, or
    // equal transitions, count once, and each source state appears once.
    final Set<IFSMTransition> transitions = new LinkedHashSet<>(getIncoming());
    transitions.addAll(getIncomingTransitions());
    final Set<IFSMState> states = new LinkedHashSet<>();
    for (IFSMTransition eachTransition : transitions) {
      states.add(eachTransition.getSource());
    }
    Set<KGraphElement> visualObjects = new LinkedHashSet<>(states.size() + transitions.size());
    for (IFSMState eachState : states) {
      final KNode node = ((FSMState) eachState).getGraphNode();
      if (node != null) {
        visualObjects.add(node);
      }
    }
    for (IFSMTransition eachTransition : transitions) {
      // Uses the edge set through setEdge, while getPredecessorElements uses setGraphEdge, so the
      // two methods can return different edges for the same transition.
      final KEdge edge = ((FSMTransition) eachTransition).getEdge();
      if (edge != null) {
        visualObjects.add(edge);
      }
    }
    return visualObjects;
  }

  @Override
  public Set<KGraphElement> getTargetElements() {
    // The outgoing counterpart: nodes of the successor states, then the setEdge edges of the
    // outgoing transitions, skipping nulls.
    final Set<IFSMState> states = getSuccessorStates();
    final Collection<IFSMTransition> transitions = getTransitions();
    Set<KGraphElement> visualObjects = new LinkedHashSet<>(states.size() + transitions.size());
    for (IFSMState eachState : states) {
      final KNode node = ((FSMState) eachState).getGraphNode();
      if (node != null) {
        visualObjects.add(node);
      }
    }
    for (IFSMTransition eachTransition : transitions) {
      final KEdge edge = ((FSMTransition) eachTransition).getEdge();
      if (edge != null) {
        visualObjects.add(edge);
      }
    }
    return visualObjects;
  }
  
}
