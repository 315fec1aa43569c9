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
 * Holds the states of one FSM, in insertion order, together with its end states and the related
 * always-block, process and fields.
 */
public class FSMModel implements IFSMModel {

  private final Map<IFSMState, IFSMState> states;
  private final Set<IFSMState> endStates;
  private final LanguageKind languageKind;
  private boolean modified;
  private IRfActionBlockElement actionBlock;
  private IRfFieldElement primaryField;
  private IRfFieldElement secondaryField;

  public FSMModel(LanguageKind languageKind) {
    states = new LinkedHashMap<>(8);
    endStates = new LinkedHashSet<>(2);
    this.languageKind = languageKind;
  }

  @Override
  public Collection<IFSMState> getStates() {
    return states.values();
  }

  public boolean hasNoStates() {
    return states.isEmpty();
  }

  @Override
  public IFSMState addState(IFSMState state) {
    if (state == null) {
      return null;
    }
    // Keyed by FSMState equality, so a state equal to one already stored replaces its value but
    // leaves the original key in place.
    states.put(state, state);
    return state;
  }

  /**
   * Returns the first state marked initial, in insertion order, or null if none is marked.
   */
  @Override
  public IFSMState findInitialState() {
    for (IFSMState eachState : getStates()) {
      if (eachState.isInitial()) {
        return eachState;
      }
    }
    return null;
  }

  @Override
  public void addEndState(IFSMState endState) {
    endStates.add(endState);
  }

  @Override
  public Collection<? extends IFSMState> getEndStates() {
    return endStates;
  }

  @Override
  public boolean isEndState(IFSMState state) {
    if (endStates.isEmpty()) {
      return false;
    }
    return endStates.contains(state);
  }

  public LanguageKind getLanguageKind() {
    return languageKind;
  }

  @Override
  public boolean isModified() {
    return modified;
  }

  @Override
  public void setModified(boolean modified) {
    // The flag is sticky: passing false never clears it.
    this.modified |= modified;
  }

  @Override
  public void setActionBlock(IRfActionBlockElement actionBlock) {
    this.actionBlock = actionBlock;
  }

  /**
   * Returns always-block or process associated with this FSM.
   */
  @Override
  public IRfActionBlockElement getActionBlock() {
    return actionBlock;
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
  @Override
  public IRfFieldElement getPrimaryField() {
    return primaryField;
  }

  /**
   * May be null.
   */
  @Override
  public IRfFieldElement getSecondaryField() {
    return secondaryField;
  }

}
