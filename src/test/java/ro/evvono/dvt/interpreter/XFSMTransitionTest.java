/*
 * Checks that XFSMTransition, given the sequence 1 then 2 through addValue, reports a match only
 * on the sample that completes the sequence, and starts it again when a repeated first value
 * breaks it.
 */
package ro.evvono.dvt.interpreter;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.utils.VlogBitVector;

class XFSMTransitionTest {

	private static IELParamValue v(int i) {
		return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ofInt(i));
	}

	@Test
	void valueBreakingTheSequenceStartsItAgain() {
		// bins t = (1 => 2); sampled 1, 1, 2
		XFSMTransition fsm = new XFSMTransition();
		fsm.addValue(v(1));
		fsm.addValue(v(2));
		assertFalse(fsm.matchNext(v(1)));
		// This second 1 does not follow the 1 in the sequence, but it is itself a valid start, so
		// the next 2 completes the transition.
		assertFalse(fsm.matchNext(v(1)));
		assertTrue(fsm.matchNext(v(2)));
	}
}
