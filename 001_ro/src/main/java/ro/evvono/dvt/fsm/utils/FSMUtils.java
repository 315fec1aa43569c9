package ro.evvono.dvt.fsm.utils;

import de.cau.cs.kieler.kiml.options.Direction;
import de.cau.cs.kieler.klay.layered.p4nodes.NodePlacementStrategy;
import de.cau.cs.kieler.klay.layered.properties.LayerConstraint;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration;
import ro.evvono.dvt.diagrams.fsm.editor.actions.TransitionLabelType;
import ro.evvono.dvt.diagrams.fsm.model.FSMCondition;
import ro.evvono.dvt.diagrams.fsm.model.FSMFactory;
import ro.evvono.dvt.diagrams.fsm.model.FSMInput;
import ro.evvono.dvt.diagrams.fsm.model.FSMState;
import ro.evvono.dvt.fsm.model.IFSMBase;
import ro.evvono.dvt.fsm.model.IFSMCondition;
import ro.evvono.dvt.fsm.model.IFSMInput;
import ro.evvono.dvt.fsm.model.IFSMState;
import ro.evvono.dvt.fsm.model.IFSMTransition;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;

/**
 * General utilities for working with {@link IFSMBase} objects
 */
public final class FSMUtils {

	private FSMUtils() {
	}

	/**
	 * Checks if the <code>state</code> corresponds to the given <code>hid</code>.
	 * 
	 * @return <code>true</code> if the state matches the given hid
	 */
	public static final boolean stateMatchesHid(IFSMState state, IHid hid, LanguageKind language) {
		if (state == null || hid == null) {
			return false;
		}
		IFSMState otherState = FSMFactory.createStateFromHid(hid, hid.getElement(), language);
		return state.equals(otherState);
	}

	/**
	 * Checks if the <code>state</code> corresponds to the given <code>element</code>
	 * 
	 * @return <code>true</code> if the state represents the the given element
	 */
	public static final boolean stateMatchesElement(IFSMState state, IRfNamedElement element, LanguageKind language) {
		if (state == null || element == null) {
			return false;
		}
		IFSMState otherState = FSMFactory.createStateFromElement(element, language);
		return state.equals(otherState);
	}

	/**
	 * Checks if two FSM states are equal.
	 * 
	 * @return <code>true</code> if both states are non-null and equal
	 */
	public static final boolean statesEqual(IFSMState state1, IFSMState state2) {
		if (state1 == null || state2 == null) {
			return false;
		}
		return state1.equals(state2);
	}

	/**
	 * Checks if the given transition is an "empty" transition (void -> something).
	 * 
	 * @return <code>true</code> if the transition is empty
	 */
	public static final boolean isEmptyTransition(IFSMTransition t) {
		if (t == null) {
			return false;
		}
		// Identity comparison: only the shared VOID_STATE and EMPTY instances count, not equal
		// copies of them.
		if (FSMState.VOID_STATE == t.getSource()) {
			if (FSMInput.EMPTY == t.getInput() && FSMState.VOID_STATE != t.getTarget()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks if the given transition is a "self loop" (state -> same state)
	 * 
	 * @return <code>true</code> if the transition is a self loop
	 */
	public static final boolean isSelfLoop(IFSMTransition t) {
		if (t == null) {
			return false;
		}
		// Reference equality, so two equal but distinct state objects are not a self loop.
		if (t.getSource() == t.getTarget()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if a given state is a flagged state (selected).<br>
	 * 
	 * @return <code>true</code> if the state is selected
	 */
	public static final boolean isFlaggedState(IFSMBase b) {
		if (b instanceof FSMState) {
			FSMState s = (FSMState) b;
			if (s.isSelected()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks if a given condition is a flagged condition (a constant formula)
	 */
	public static final boolean isFlaggedCondition(IFSMCondition c) {
		if (c instanceof FSMCondition) {
			FSMCondition fc = (FSMCondition) c;
			if (fc.isConstant()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks if an FSM input contains at least one unflagged condition
	 */
	public static final boolean hasUnflaggedCondition(IFSMInput i) {
		if (!(i instanceof FSMInput)) {
			return false;
		}
		FSMInput in = (FSMInput) i;
		for (IFSMCondition c : in.getConditions()) {
			if (!isFlaggedCondition(c)) {
				return true;
			}
		}
		return false;
	}

	public static Direction parseDirection(String string) {
		// Any case is accepted, e.g. "down" gives DOWN; an unknown name throws
		// IllegalArgumentException and a null string throws NullPointerException.
		return Direction.valueOf(string.toUpperCase());
	}

	/**
	 * Every label other than "Network Simplex", including a misspelled one, falls back to
	 * BRANDES_KOEPF.
	 */
	public static NodePlacementStrategy parseNodePlacement(String string) {
		switch (string) {
		case "Network Simplex":
			return NodePlacementStrategy.NETWORK_SIMPLEX;
		default:
			return NodePlacementStrategy.BRANDES_KOEPF;
		}
	}

	public static FSMDiagramConfiguration.EnforceTransitionPortsOption parseEnforcePortsOption(String string) {
		// Unknown values map to ALL_STATES_EXCEPT_INITIAL.
		switch (string) {
		case "None":
			return FSMDiagramConfiguration.EnforceTransitionPortsOption.NONE;
		case "All States":
			return FSMDiagramConfiguration.EnforceTransitionPortsOption.ALL_STATES;
		default:
			return FSMDiagramConfiguration.EnforceTransitionPortsOption.ALL_STATES_EXCEPT_INITIAL;
		}
	}

	public static LayerConstraint parseLayerConstraint(String string) {
		// Unknown values map to FIRST_SEPARATE.
		switch (string) {
		case "Free":
			return LayerConstraint.NONE;
		case "Last":
			return LayerConstraint.LAST_SEPARATE;
		default:
			return LayerConstraint.FIRST_SEPARATE;
		}
	}

	public static TransitionLabelType parseLabelType(String string) {
		// Unknown values map to INDEX.
		switch (string) {
		case "None":
			return TransitionLabelType.NONE;
		case "Condition":
			return TransitionLabelType.CONDITION;
		default:
			return TransitionLabelType.INDEX;
		}
	}

	/**
	 * Entries are trimmed, empty ones skipped and duplicates collapsed in input order, e.g. " a,
	 * ,b,a" gives [a, b]. String.split always returns at least one element, so the mutable set is
	 * always used.
	 */
	public static Set<String> splitNameSet(String string) {
		String[] names = string.split(",");
		Set<String> set = Collections.emptySet();
		if (names.length > 0) {
			set = new LinkedHashSet<>(names.length);
			for (String n : names) {
				String name = n.trim();
				if (!name.isEmpty()) {
					set.add(name);
				}
			}
		}
		return set;
	}

}
