package ro.evvono.dvt.fsm.model;

import java.util.Set;

import de.cau.cs.kieler.core.kgraph.KGraphElement;

import ro.evvono.dvt.model.reflection.GoToInfo;

/**
 * A transition of a state machine from a source state to a target state under an input.
 */
public interface IFSMTransition extends IFSMBase {

	IFSMState getSource();

	IFSMState getTarget();

	int getOrder();

	void setOrder(int order);

	IFSMInput getInput();

	Set<GoToInfo> getSourceInfos();

	Set<KGraphElement> getPredecessorElements();

	Set<KGraphElement> getSuccessorElements();

	boolean isHidden();
}
