package ro.evvono.dvt.model.reflection.assertion;

import java.util.Arrays;
import java.util.Collection;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

/**
 * Transition which additionally keeps a branch state: the first state added to it becomes the
 * branch state, the following ones are handled by the regular transition.
 */
public class AssertTMOppositeTransition extends AssertTMTransition {

  /**
   * Opposite expression state, set by the first call of {@link #addNextState(IAssertTMState)}
   */
  private IAssertTMState branchState;

  public AssertTMOppositeTransition(IHidOperator operator, IAssertTMState fromState, IAssertTMState failState) {
    super(operator, fromState, failState);
  }

  @Override
  public Collection<IAssertTMState> getNextStates() {
    // Order is branch, regular next, fail; branchState is null until the first addNextState call,
    // so the list may hold null.
    return Arrays.asList(branchState, nextState, failState);
  };

  @Override
  public void addNextState(IAssertTMState assertState) {
    // The first added state always becomes the branch; only later ones reach the regular
    // transition.
    if (branchState == null) {
      branchState = assertState;
    } else {
      super.addNextState(assertState);
    }
  }

  public IAssertTMState getBranchState() {
    return branchState;
  }

}
