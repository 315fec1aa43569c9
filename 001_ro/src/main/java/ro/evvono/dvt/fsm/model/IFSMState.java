package ro.evvono.dvt.fsm.model;

import java.util.Collection;
import java.util.Set;

import de.cau.cs.kieler.core.kgraph.KGraphElement;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * A state of a state machine with its outgoing and incoming transitions.
 */
public interface IFSMState extends IFSMBase {

	String getName();

	String getLabel();

	void setLabel(String label);

	IRfNamedElement getNamedElement();

	boolean isInitial();

	void setInitial(boolean initial);

	boolean isAnyState();

	void setAnyState(boolean anyState);

	Collection<IFSMTransition> getTransitions();

	Collection<IFSMTransition> getTransitions(boolean allowSorting);

	IFSMTransition getTransition(IFSMInput input);

	void addTransition(IFSMTransition transition);

	void addIncoming(IFSMTransition transition);

	boolean removeIncoming(IFSMTransition transition);

	Collection<? extends IFSMTransition> getIncoming();

	Collection<? extends IFSMTransition> getIncoming(boolean allowSorting);

	Set<KGraphElement> getPredecessorElements();

	Set<KGraphElement> getSuccessorElements();
}
