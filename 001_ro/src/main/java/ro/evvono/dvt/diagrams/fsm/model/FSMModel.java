/*
 * Collects the states of one state machine in insertion order, together with separate sets of
 * initial and end states, an action block and two pairs of fields. Callers add states one at a
 * time and mark initial or end states through their own methods; removeState takes a state out of
 * the state map and the initial set but leaves the end set alone. getStartState and
 * findInitialState walk the states in insertion order and return the first match, or null. The
 * locked and modified flags can only move from false to true.
 */
package ro.evvono.dvt.diagrams.fsm.model;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.fsm.model.IFSMModel;
import ro.evvono.dvt.fsm.model.IFSMState;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;

/**
 * States are kept in insertion order; a map from each state to itself lets a later equal state
 * replace the stored value while the first key stays.
 * <p>
 * Holds the states of one FSM, in insertion order, together with its end states and the related
 * always-block, process and fields.
 */
public class FSMModel implements IFSMModel {

  private final Map<IFSMState, IFSMState> states = new LinkedHashMap<IFSMState, IFSMState>(8);
  private final Set<IFSMState> initialStates = new LinkedHashSet<IFSMState>(2);
  private final LanguageKind languageKind;
  private boolean changed;
  private IRfActionBlockElement actionBlock;
  private IRfFieldElement firstField;
  private IRfFieldElement secondField;

  public FSMModel(LanguageKind languageKind) {
    this.languageKind = languageKind;
  }

  @Override
  public Collection<IFSMState> getStates() {
    return this.states.values();
  }
  
  public boolean isEmpty() {
    return states.isEmpty();
  }

  @Override
  public IFSMState addState(IFSMState fsmState) {
    if (fsmState == null) {
      return null;
    }
    // A null state is ignored and gives null. For a state equal to one already held, the stored
    // value becomes the new object and that new object is returned, not the one held before.
    this.states.put(fsmState, fsmState);
    return fsmState;
  }

  @Override
  public void removeState(IFSMState state) {
    states.remove(state);
    initialStates.remove(state);
  }

  @Override
  public IFSMState getStartState() {
    // Picks the first state flagged as the any state, not one flagged initial; null when no state
    // has the flag.
    for (IFSMState state : getStates()) {
      if (state.isAnyState()) {
        return state;
      }
    }
    return null;
  }

  public void addInitialState(IFSMState state) {
    initialStates.add(state);
  }

  @Override
  public Collection< ? extends IFSMState> getInitialStates() {
    return this.initialStates;
  }

  @Override
  public boolean containsState(IFSMState state) {
    if (!(!initialStates.isEmpty() && initialStates.contains(state))) {
      return false;
    }
    return true;
  }

  public LanguageKind getLanguageKind() {
    return languageKind;
  }

  @Override
  public boolean isLocked() {
    return changed;
  }
  
  @Override
  public void setLocked(boolean locked) {
    // An OR, so passing false never clears the flag: once locked, the model stays locked for its
    // lifetime.
    changed = changed | locked;
  }

  @Override
  public void setActionBlock(IRfActionBlockElement block) {
    actionBlock = block;
  }

  @Override
  public IRfActionBlockElement getActionBlock() {
    return actionBlock;
  }

  public void setFirstField(IRfFieldElement field) {
    this.firstField = field;
  }

  public void setSecondField(IRfFieldElement field) {
    this.secondField = field;
  }

  @Override
  public IRfFieldElement getInputField() {
    return firstField;
  }

  @Override
  public IRfFieldElement getOutputField() {
    return secondField;
  }
  private final Set<IFSMState> endStates = new LinkedHashSet<IFSMState>(2);
  private boolean modified;
  private IRfFieldElement primaryField;
  private IRfFieldElement secondaryField;

  public boolean hasNoStates() {
    return states.isEmpty();
  }

  public IFSMState findInitialState() {
    for (IFSMState eachState : getStates()) {
      // Reads each state's own initial flag, not the set filled by addInitialState, so the two can
      // disagree.
      if (eachState.isInitial()) {
        return eachState;
      }
    }
    return null;
  }

  public void addEndState(IFSMState endState) {
    endStates.add(endState);
  }

  public Collection<? extends IFSMState> getEndStates() {
    return endStates;
  }

  public boolean isEndState(IFSMState state) {
    if (endStates.isEmpty()) {
      return false;
    }
    return endStates.contains(state);
  }

  public boolean isModified() {
    return modified;
  }

  public void setModified(boolean modified) {
    // The same one-way OR as setLocked, kept in its own flag: isModified and isLocked can differ.
    this.modified |= modified;
  }

  public void setPrimaryField(IRfFieldElement primaryField) {
    this.primaryField = primaryField;
  }

  public void setSecondaryField(IRfFieldElement secondaryField) {
    this.secondaryField = secondaryField;
  }

  /**
   * May be null.
   */
  public IRfFieldElement getPrimaryField() {
    return primaryField;
  }

  /**
   * May be null.
   */
  public IRfFieldElement getSecondaryField() {
    return secondaryField;
  }

}
