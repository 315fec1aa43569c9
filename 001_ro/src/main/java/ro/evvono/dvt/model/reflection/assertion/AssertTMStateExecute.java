/*
 * Abstract base for assertion-machine states that act when a cursor reaches them; each subclass
 * implements execute for that cursor.
 */
package ro.evvono.dvt.model.reflection.assertion;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

public abstract class AssertTMStateExecute extends AssertTMState {
	protected AssertTMStateExecute(AssertStateKind businessType, IHidObject hidObject, AssertTM transitionMachine) {
		super(businessType, hidObject, transitionMachine);
	}

	public abstract IHidObject execute(AssertTMCursor cursor);
}
