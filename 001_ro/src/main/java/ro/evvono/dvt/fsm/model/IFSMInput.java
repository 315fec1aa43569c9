package ro.evvono.dvt.fsm.model;

import java.util.List;

/**
 * The input of a transition: the conditions that must all hold.
 */
public interface IFSMInput {

	void addCondition(IFSMCondition condition);

	List<IFSMCondition> getConditions();

	boolean hasConditions();
}
