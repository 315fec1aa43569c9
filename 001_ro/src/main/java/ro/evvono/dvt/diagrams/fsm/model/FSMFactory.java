/*
 * Creates FSM models, states, conditions, inputs and transitions, and wires transitions into their
 * states. States get a lookup key, lower-cased for VHDL, while keeping their original spelling.
 * They also get an order index taken from a numeric implicit hid, or Integer.MIN_VALUE when there
 * is none. The five-argument createTransition registers the transition with both of its states,
 * and removeTransitions undoes that pairing. Null or empty arguments produce null, false or the
 * shared empty input instead of an exception.
 */
package ro.evvono.dvt.diagrams.fsm.model;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.fsm.model.IFSMCondition;
import ro.evvono.dvt.fsm.model.IFSMState;
import ro.evvono.dvt.fsm.model.IFSMTransition;
import ro.evvono.dvt.logic.form.model.LFFormula;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.utils.DVTStringUtil;

public final class FSMFactory {

  public static FSMModel createModel(LanguageKind languageKind) {
    // Only the VLOG and VHDL language kinds get a model; any other kind, including null, returns
    // null.
    if (languageKind != LanguageKind.VLOG && languageKind != LanguageKind.VHDL) {
      return null;
    }
    return new FSMModel(languageKind);
  }

  public static FSMState createStateFromHid(IHid hid, IRfNamedElement hidElement, LanguageKind languageKind) {
    if (hid == null) {
      return null;
    }
    final String name = HidUtils.toNiceString(hid);
    if (name.isEmpty()) {
      return null;
    }
    final String originalName = name;

    String nameKey = name;

    // VHDL identifiers are case-insensitive, so the key is lower-cased: a state written IDLE gets
    // the key idle and keeps IDLE as its original name.
    if (languageKind == LanguageKind.VHDL) {
      nameKey = nameKey.toLowerCase();
    }

    String implicitName = null;

    // Only implicit hids flagged as numbers supply text to parse; for every other hid,
    // implicitName stays null.
    if (hid instanceof IHidImplicit && ((IHidImplicit) hid).isNumber()) {
      implicitName = hid.getName();
    }

    Number value = null;

    if (languageKind == LanguageKind.VLOG) {
      value = DVTStringUtil.parseNumber(implicitName, null, false);
    } else if (languageKind == LanguageKind.VHDL) {
      value = DVTStringUtil.parseNumberLiteral(implicitName, null);
    }

    // A Float result or no result gives Integer.MIN_VALUE, meaning no order index; an integral
    // value such as 3 gives orderIdx 3, with wider types narrowed by intValue.
    final int orderIdx = (value == null || (value instanceof Float)) ? Integer.MIN_VALUE : value.intValue();

    final FSMState fsmState =
        new FSMState(nameKey, originalName, hidElement == null ? null : RfElementPath.pathInProject(hidElement), orderIdx);
    return fsmState;
  }

  /**
   * Used for both VLog and VHDL
   */
  public static FSMState createStateFromElement(IRfNamedElement stateElement, LanguageKind languageKind) {
    if (stateElement == null) {
      return null;
    }
    final String name = stateElement.getName();
    if (name.isEmpty()) {
      return null;
    }
    final int orderIdx = Integer.MIN_VALUE; // no HID => no order index

    String nameKey = name;

    if (languageKind == LanguageKind.VHDL) {
      nameKey = nameKey.toLowerCase();
    }

    return new FSMState(nameKey, name, RfElementPath.pathInProject(stateElement), orderIdx);
  }

  public static FSMCondition createCondition(LFFormula formula) {
    if (formula == null) {
      return null;
    }
    return new FSMCondition(formula);
  }

  public static FSMInput createInput(LFFormula singleExpression) {
    if (singleExpression == null) {
      return null;
    }

    Collection<IFSMCondition> conditions = Collections.singletonList(createCondition(singleExpression));

    return createInput(conditions);
  }

  public static FSMInput createInput(Collection<IFSMCondition> conditions) {
    // Null or empty collections map to the shared FSMInput.EMPTY rather than to a new instance.
    if (conditions == null || conditions.isEmpty()) {
      return FSMInput.EMPTY;
    }
    FSMInput input = new FSMInput();
    for (IFSMCondition eachCondition : conditions) {
      if (eachCondition == null) {
        continue;
      }
      input.addCondition(eachCondition);
    }

    // If every element was null, nothing was added, so the shared empty input is returned; for
    // example, [null, null] gives FSMInput.EMPTY.
    if (input.getConditions().isEmpty()) {
      return FSMInput.EMPTY;
    }

    return input;
  }

  public static FSMTransition createTransition(IFSMState fsmState) {
    if (fsmState == null) {
      return null;
    }
    // This single-state form has no input and uses FSMState.VOID_STATE as its source, and unlike
    // the five-argument form it registers the transition with neither state.
    return new FSMTransition(FSMInput.EMPTY, FSMState.VOID_STATE, fsmState, null, null);
  }

  /**
   * Creates a transition and registers it with both the source and the target state.
   *
   * @param input the transition input
   * @param sourceFsmState the source or current state
   * @param targetFsmState the target or next state
   * @param debugLabel the transition label
   * @param debugInfos additional transition information
   */
  public static FSMTransition createTransition(FSMInput input, IFSMState sourceFsmState, IFSMState targetFsmState,
                                               String debugLabel, String debugInfos) {
    if (input == null) {
      return null;
    }

    if (sourceFsmState == null) {
      return null;
    }

    if (targetFsmState == null) {
      return null;
    }
    // add it to the state immediately
    final FSMTransition fsmTransition = new FSMTransition(input, sourceFsmState, targetFsmState, debugLabel, debugInfos);
    // Registering on both sides here spares callers from doing it and lets removeTransitions find
    // the incoming entry to drop later.
    sourceFsmState.addTransition(fsmTransition);
    targetFsmState.addIncoming(fsmTransition);
    return fsmTransition;
  }

  public static boolean removeTransitions(IFSMState sourceState, IFSMState targetState) {
    if (sourceState == null || targetState == null) {
      return false;
    }
    Collection<IFSMTransition> transitionsList = sourceState.getTransitions();
    if (transitionsList == null || transitionsList.isEmpty()) {
      return false;
    }

    boolean removed = false;

    final Iterator<IFSMTransition> it = transitionsList.iterator();

    while (it.hasNext()) {
      IFSMTransition eachTransition = it.next();
      // Targets are compared by identity, so only transitions pointing at this exact state object
      // match.
      if (eachTransition.getTarget() != targetState) {
        continue;
      }
      // Removing through the iterator avoids a ConcurrentModificationException, and dropping the
      // target's incoming entry keeps both sides of the pairing consistent.
      it.remove();
      targetState.removeIncoming(eachTransition);
      removed = true;
    }
    return removed;
  }
}
