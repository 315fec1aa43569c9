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
 * One FSM state. Equality uses the enum or parameter element when both states have one, then the
 * number when both are known, and otherwise the name.
 */
public class FSMState implements IFSMViewSelectable, IFSMViewSelectable2, IFSMState {

  /**
   * Numeric value of the state, or Integer.MIN_VALUE when it is not known.
   */
  private int number = Integer.MIN_VALUE;

  private String name;
  private String label;
  private RfElementPathInProject elementPath;

  /**
   * Created lazily. It is keyed by input, so each input maps to at most one outgoing transition.
   */
  private Map<IFSMInput, IFSMTransition> transitionsByInput;
  private Set<IFSMTransition> incomingTransitions;
  private boolean selected;
  private boolean initial;
  private GoToInfo goToInfo;

  public static final String VOID_NAME = "void";

  /**
   * Source state of transitions created without an explicit source.
   */
  public static final FSMState VOID_STATE = new FSMState(VOID_NAME, VOID_NAME, null, Integer.MIN_VALUE);

  /**
   * Used to identify an "any" state.
   */
  public final static String ANY_STATE_NAME = "[ ANY STATE ]";

  /**
   * Used to identify an "any" state.
   */
  public final static HidImplicit ANY_STATE_HID = HidUtils.makeStandInImplicit(ANY_STATE_NAME,
      IHidImplicitConstants.ImplicitType.QUA_NUMBER.id);

  protected FSMState(String fsmStateName, String label, RfElementPathInProject elementPath, int orderIdx) {
    this.name = fsmStateName;
    this.label = label;
    this.elementPath = elementPath;
    this.number = orderIdx;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getLabel() {
    return label;
  }

  @Override
  public void setLabel(String label) {
    this.label = label;
  }

  private KNode graphNode;

  public void setGraphNode(KNode graphNode) {
    this.graphNode = graphNode;
  }

  public KNode getGraphNode() {
    return graphNode;
  }

  @Override
  public IRfNamedElement getElement() {
    return elementPath != null ? elementPath.toNamedElement() : null;
  }

  @Override
  public boolean isSelected() {
    return selected;
  }

  @Override
  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  @Override
  public boolean isInitial() {
    return initial;
  }

  @Override
  public void setInitial(boolean initial) {
    this.initial = initial;
  }

  @Override
  @NotNull
  public Collection<IFSMTransition> getTransitions() {
    return getTransitions(false);
  }

  @Override
  public Collection<IFSMTransition> getTransitions(boolean sort) {
    if (transitionsByInput == null) {
      return Collections.emptySet();
    }
    if (!sort) {
      return transitionsByInput.values();
    }

    // Sorted by the offset of each transition's first source location. Transitions without a
    // location compare as equal to everything, so the order is only partial.
    final List<IFSMTransition> transitions = new ArrayList<>(transitionsByInput.values());

    Collections.sort(transitions, (IFSMTransition tr1, IFSMTransition tr2) -> {
      final Iterator<GoToInfo> goToInfoIterator1 = tr1.getGoToLocations().iterator();
      final Iterator<GoToInfo> goToInfoIterator2 = tr2.getGoToLocations().iterator();
      if (goToInfoIterator1.hasNext() && goToInfoIterator2.hasNext()) {
        final int offset1 = goToInfoIterator1.next().offset;
        final int offset2 = goToInfoIterator2.next().offset;
        return offset1 - offset2;
      }
      return 0;
    });

    return transitions;
  }

  @Override
  public IFSMTransition getTransition(IFSMInput input) {
    return transitionsByInput == null ? null : transitionsByInput.get(input);
  }

  @Override
  public void addTransition(IFSMTransition transition) {
    if (transitionsByInput == null) {
      transitionsByInput = new LinkedHashMap<>(4);
    }
    // Two transitions with equal inputs cannot coexist; the newer one replaces the older and only
    // a debug warning is issued.
    IFSMTransition existing = transitionsByInput.put(transition.getInput(), transition);

    FSMDebugUtils.warnIf(existing != null && existing != transition,
 "Ambigous next state! Same input for different transactions",
        new Object[] {this, existing, transition});
  }

  @Override
  public void addIncomingTransition(IFSMTransition transition) {
    if (incomingTransitions == null) {
      incomingTransitions = new LinkedHashSet<>(4);
    }
    incomingTransitions.add(transition);
  }

  @Override
  public boolean removeIncomingTransition(IFSMTransition transition) {
    if (incomingTransitions == null || transition == null) {
      return false;
    }

    return incomingTransitions.remove(transition);
  }

  @Override
  @NotNull
  public Collection<? extends IFSMTransition> getIncomingTransitions() {
    return getIncomingTransitions(false);
  }

  @Override
  public Collection<? extends IFSMTransition> getIncomingTransitions(boolean sort) {
    if (incomingTransitions == null) {
      return Collections.emptySet();
    }
    if (!sort) {
      return incomingTransitions;
    }

    final List<IFSMTransition> transitions = new ArrayList<>(incomingTransitions);

    Collections.sort(transitions, (IFSMTransition tr1, IFSMTransition tr2) -> {
      final Iterator<GoToInfo> goToInfoIterator1 = tr1.getGoToLocations().iterator();
      final Iterator<GoToInfo> goToInfoIterator2 = tr2.getGoToLocations().iterator();
      if (goToInfoIterator1.hasNext() && goToInfoIterator2.hasNext()) {
        final int offset1 = goToInfoIterator1.next().offset;
        final int offset2 = goToInfoIterator2.next().offset;
        return offset1 - offset2;
      }
      return 0;
    });

    return transitions;

  }

  @Override
  public void setGoToInfo(GoToInfo goToInfo) {
    this.goToInfo = goToInfo;
  }

  public Set<GoToInfo> getGoToInfos3() {
    return goToInfo != null ? Collections.singleton(goToInfo) : Collections.emptySet();
  }

  @Override
  public void openSource(IProject project, boolean jumpToBracket) {
    if (goToInfo != null) {
      goToInfo.open(project, jumpToBracket);
    } else {
      FSMDebugUtils.debug("Go to source null for state '" + getName() + "'");
    }
  }

  @NotNull
  @Override
  public Set<KGraphElement> getSourceElements() {
    final Set<IFSMState> states = getSourceStates();
    final Collection<? extends IFSMTransition> transitions = getIncomingTransitions();
    Set<KGraphElement> visualObjects = new LinkedHashSet<>(states.size() + transitions.size());
    for (IFSMState eachState : states) {
      // The casts assume every neighbouring state is an FSMState and every transition an
      // FSMTransition; any other implementation throws ClassCastException.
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

  @Override
  public Set<KGraphElement> getTargetElements() {
    final Set<IFSMState> states = getTargetStates();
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

  @Override
  public String toString() {
    return label;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Only the number is hashed, and every state without a number hashes to 0. This stays
    // consistent with equals, which can match states by element or by name when their numbers
    // differ or are missing.
    result = prime * result + ((number == Integer.MIN_VALUE) ? 0 : number);
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final FSMState other = (FSMState) obj;

    IRfNamedElement thisElement = this.elementPath != null ? this.elementPath.toNamedElement() : null;
    IRfNamedElement otherElement = other.elementPath != null ? other.elementPath.toNamedElement() : null;

    if (thisElement != null && otherElement != null && (ELUtils.isEnumLiteral(thisElement) || ELUtils.isParameter(thisElement))
        && (ELUtils.isEnumLiteral(otherElement) || ELUtils.isParameter(otherElement))) {
      return thisElement.equals(otherElement);
    }

    // When both numbers are known they decide equality, even if the names differ.
    if (number != Integer.MIN_VALUE && other.number != Integer.MIN_VALUE) {
      return number == other.number;
    }
    if (name == null) {
      if (other.name != null) {
        return false;
      }
    } else if (!name.equals(other.name)) {
      return false;
    }
    return true;
  }

  @Override
  public Collection getGoToInfos() {
      return getGoToInfos3();
    }
  
}
