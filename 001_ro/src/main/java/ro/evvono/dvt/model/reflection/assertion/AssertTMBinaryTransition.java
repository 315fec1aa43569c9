/*
 * Transition out of a binary operator state. Besides the inherited next and fail states, it holds
 * the start states of the left and right branches, which AssertTMCursor.create chooses between
 * using the BINARY tag on a spawned cursor.
 */
package ro.evvono.dvt.model.reflection.assertion;

import java.util.Arrays;
import java.util.Collection;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

public class AssertTMBinaryTransition extends AssertTMTransition {

	/**
	 * Both fields start null and are filled by the first two addNextState calls.
	 */
	private IAssertTMState leftState;
	private IAssertTMState rightState;

	public AssertTMBinaryTransition(IHidOperator operator, IAssertTMState leftState, IAssertTMState rightState) {
		super(operator, leftState, rightState);
	}

	@Override
	public void addNextState(IAssertTMState nextState) {
		if (this.leftState == null) {
			this.leftState = nextState;
			return;
		}
		if (this.rightState == null) {
			rightState = nextState;
			return;
		}
		super.addNextState(nextState);
	}

	@Override
	public Collection<IAssertTMState> getNextStates() {
		// Unset states show up as null entries; Arrays.asList allows nulls and returns a
		// fixed-size list.
		return Arrays.asList(leftState, rightState, nextState, failState);
	}

	public IAssertTMState getLeftState() {
		return leftState;
	}

	public IAssertTMState getRightState() {
		return rightState;
	}

}
