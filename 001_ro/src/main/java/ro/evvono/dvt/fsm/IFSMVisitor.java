package ro.evvono.dvt.fsm;

import ro.evvono.dvt.fsm.model.IFSMInput;
import ro.evvono.dvt.fsm.model.IFSMState;
import ro.evvono.dvt.fsm.model.IFSMTransition;

/**
 * Visits the parts of a state machine as an executor walks it; each visit does nothing unless overridden.
 */
public interface IFSMVisitor {

	/**
	 * The empty defaults let a visitor override only the kinds of parts it handles.
	 */
	default void visitState(IFSMState state) {
	}

	default void visitTransition(IFSMTransition transition) {
	}

	default void visitInput(IFSMInput input) {
	}
}
