package ro.evvono.dvt.fsm.model;

import java.util.Collection;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;

/**
 * General interface for the model of a generic finite-state machine (not
 * limited to extracted FSMs).
 */
public interface IFSMModel {

	/**
	 * Returns an IFSMState; the shown code does not say whether this is the argument or an
	 * existing equal state.
	 */
	public IFSMState addState(IFSMState state);

	public Collection<? extends IFSMState> getStates();

	void setLocked(boolean locked);

	boolean isLocked();

	void removeState(IFSMState state);

	/**
	 * The executors require this to be non-null; an empty collection only makes them start from
	 * states picked in iteration order.
	 */
	public Collection<? extends IFSMState> getInitialStates();

	public boolean containsState(IFSMState state);

	IFSMState getStartState();

	void setActionBlock(IRfActionBlockElement actionBlock);

	IRfActionBlockElement getActionBlock();

	IRfFieldElement getInputField();

	IRfFieldElement getOutputField();

}
