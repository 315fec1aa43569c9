/*
 * Transition out of a delay range state. Besides the inherited next and fail states, it holds the
 * range delay state; AssertTMCursor.create uses its getNextState to start a spawned cursor.
 */
package ro.evvono.dvt.model.reflection.assertion;

import java.util.Arrays;
import java.util.Collection;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

public class AssertTMDelayRangeTransition extends AssertTMTransition {

	/**
	 * Set from the constructor argument; if that argument is null, the first addNextState call
	 * fills it.
	 */
	private IAssertTMState rangeDelayState;

	protected AssertTMDelayRangeTransition(IHidOperator operator, IAssertTMState rangeDelayState, IAssertTMState skipState) {
		super(operator, rangeDelayState, skipState);
		this.rangeDelayState = rangeDelayState;
	}

	@Override
	public void addNextState(IAssertTMState nextState) {
		if (this.rangeDelayState == null) {
			this.rangeDelayState = nextState;
			return;
		}
		super.addNextState(nextState);
	}

	@Override
	public Collection<IAssertTMState> getNextStates() {
		// Unset states appear as null entries in the fixed-size list.
		return Arrays.asList(rangeDelayState, nextState, failState);
	}

	public IAssertTMState getRangeDelayState() {
		return rangeDelayState;
	}

}
