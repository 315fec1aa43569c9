package ro.evvono.dvt.fsm.utils;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.diagrams.fsm.model.FSMCondition;
import ro.evvono.dvt.diagrams.fsm.model.FSMInput;
import ro.evvono.dvt.fsm.model.IFSMCondition;
import ro.evvono.dvt.fsm.model.IFSMInput;
import ro.evvono.dvt.fsm.model.IFSMTransition;

/**
 * Generic visitor that filters certain components from conditions. If the filtering results in an
 * empty condition, the condition is replaced with a filtered implementation.
 */
public abstract class FSMFilterVisitor extends FSMVisitors.TransitionVisitor {

	@Override
	public void visitTransition(IFSMTransition transaction) {
		// The synthetic transitions built by the executors have no conditions to filter.
		if (FSMUtils.isEmptyTransition(transaction))
			return;
		
		final IFSMInput input = transaction.getInput();
		if (!(input instanceof FSMInput)) {
			return;
		}
		List<IFSMCondition> conds = ((FSMInput) input).getConditions();
		// Reads come from the copy while replacements go into the live list; both have the same
		// size, so index i refers to the same condition in each.
		List<IFSMCondition> oldConds = new ArrayList<>(conds); // copy for iteration
		
		for (int i = 0; i < conds.size(); i++) {
			IFSMCondition ifsMCondition = oldConds.get(i);
			if (!(ifsMCondition instanceof FSMCondition)) {
				continue;
			}
			FSMCondition condition = (FSMCondition) ifsMCondition;
			condition = filterCondition(condition);
			// A null result means no change, and the original condition stays in place.
			if (condition != null) {
				conds.set(i, condition);
			}
		}
	}

	/**
	 * Filters the specified condition and returns the filtered copy. If the
	 * filtering results in an empty condition, the returned condition should be an
	 * implementation of "filtered-condition". If no filtering has been done,
	 * this method should return <code>null</code>.
	 * 
	 * @param condition the condition currently visited
	 * @return a new condition with a type depending on the filtering operation;
	 * returns <code>null</code> if no filter has been done
	 */
	protected abstract FSMCondition filterCondition(FSMCondition condition);
}
