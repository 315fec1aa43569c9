/*
 * Models one edge of the assertion state machine: an operator leading from a source state to one
 * next state, which can be set only once, and to a fixed fail state. The edge also supplies the
 * text shown between the states when the machine is printed.
 */
package ro.evvono.dvt.model.reflection.assertion;

import java.util.Arrays;
import java.util.Collection;

import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.DVTStringUtil;

public class AssertTMTransition {
  private static final String defaultArrowText = " ---> ";
  protected final IHidOperator operator;
  protected final IAssertTMState fromState;
  protected final IAssertTMState failState;
  protected IAssertTMState nextState;

  public AssertTMTransition(IHidOperator operator, IAssertTMState fromState,IAssertTMState failState) {
    this.operator = operator;
    this.fromState = fromState;
    this.failState= failState;
  }

  /**
   * Setting the same state again does nothing, but setting a different state once one is set
   * throws, so each transition keeps a single successor.
   */
  public void addNextState(IAssertTMState state) {
    if (this.nextState != null && this.nextState != state) {
      throw new IllegalStateException(DVTStringUtil.concat("Overriding next state of transition starting from '",  fromState,
              "'. Fail to create assertion model"));
    }
    if (this.nextState == null) {
      this.nextState = state;
    } else if (this.nextState == state) {
      return;
    } else {
      throw new IllegalStateException(DVTStringUtil.concat("Fail to add next state ", state.toString(),
              " in binary transition '", HidUtils.toNiceString(operator), "'"));
    }
  }

  public IAssertTMState getNextState() {
    return this.nextState;
  }

  public String getOperatorText() {
    // Implication and binary operators print their own text with a space on each side; a null or
    // any other operator prints the default arrow.
    return (operator != null && (operator.isAssertImplication() || operator.isAssertBinary()))
            ? " " + operator.getOperatorText() + " " : defaultArrowText;
  }

  /**
   * Always two entries, next state first and then fail state; either may be null.
   */
  public Collection<IAssertTMState> getNextStates() {
    return Arrays.asList(nextState, failState);
  }

  public IHidOperator getOperator() {
    return operator;
  }

  public IAssertTMState getFailState() {
    return this.failState;
  }

}// end class
