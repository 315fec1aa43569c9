package ro.evvono.dvt.diagrams.fsm.editor;

import ro.evvono.dvt.diagrams.fsm.model.FSMInput;
import ro.evvono.dvt.diagrams.fsm.model.FSMState;
import ro.evvono.dvt.diagrams.fsm.model.FSMTransition;
import ro.evvono.dvt.fsm.model.IFSMTransition;

public class FSMTransitionTableRow {
	private IFSMTransition transition;
	public Integer flags;//coloring flags
	
	/**
	 * CURRENT is 4 and NEXT is 2 so both can be set on the same row; bit 0 and bit 3 are used only
	 * by FLAG_ALL.
	 */
	public static final int FLAG_CURRENT	= 1 << 2;
	public static final int FLAG_NEXT		= 1 << 1;
	/**
	 * 0xF sets all four low bits, so isCurrentState and isNextState also return true for a row
	 * flagged ALL.
	 */
	public static final int FLAG_ALL		= 0xF;
	public static final int FLAG_NONE		= 0;

	
	/**
	 * Constructor that sets the transition of the row and clears its flags.
	 * 
	 * @param transition
	 *            into the fsm diagram
	 */
	public FSMTransitionTableRow(IFSMTransition transition) {
		this.transition = transition;
		this.flags = FLAG_NONE;
	}

	/**
	 * Returns {@code true} if the current state is matching the selected
	 * object.
	 * 
	 * @return the current state flag
	 */
	public boolean isCurrentState() {
		if ((flags & FLAG_CURRENT) == FLAG_CURRENT) {
			return true;
		}

		return false;
	}

	/**
	 * Returns {@code true} if the next state is matching the selected object.
	 * 
	 * @return the next state flag
	 */
	public boolean isNextState() {
		if ((flags & FLAG_NEXT) == FLAG_NEXT) {
			return true;
		}

		return false;
	}

	/**
	 * Returns {@code true} if the transition itself or one of its conditions
	 * is found in the selected objects.
	 * 
	 * @return the all state flag
	 */
	public boolean isAllFlagsSet() {
		// Only true when all four low bits are set, which in practice means FLAG_ALL was applied;
		// CURRENT and NEXT together (6) do not qualify.
		if ((flags & FLAG_ALL) == FLAG_ALL) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the source state of the current row.
	 * 
	 * @return Read only reference to the source of the transition
	 */
	public FSMState getSourceState() {
		// The cast assumes the transition's source is an FSMState; other IFSMTransition
		// implementations would throw here.
		return (FSMState) this.transition.getSource();
	}

	/**
	 * Returns the target state of the current row.
	 * 
	 * @return Read only reference to the target of the transition
	 */
	public FSMState getTargetState() {
		return (FSMState) this.transition.getTarget();
	}

	/**
	 * Returns the transition input
	 * 
	 * @return Read only reference to the transition input
	 */
	public FSMInput getInput() {
		return (FSMInput) this.transition.getInput();
	}

	/**
	 * Returns the transition index.
	 * 
	 * @return the transition sequential index on the fsm diagram
	 */
	public int getIndex() {
		return this.transition.getOrder();
	}

	/**
	 * Returns the transition.
	 * 
	 * @return the entire transition object
	 */
	public FSMTransition getTransition() {
		// Same assumption: the wrapped transition must be an FSMTransition.
		return (FSMTransition) this.transition;
	}

	/**
	 * Represents the object as a String object.
	 */
	@Override
	public String toString() {
		return transition.toString();
	}
}
