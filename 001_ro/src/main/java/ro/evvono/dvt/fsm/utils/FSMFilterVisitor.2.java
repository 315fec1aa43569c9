package ro.evvono.dvt.fsm.utils;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.diagrams.fsm.model.FSMCondition;
import ro.evvono.dvt.diagrams.fsm.model.FSMInput;
import ro.evvono.dvt.fsm.model.IFSMCondition;
import ro.evvono.dvt.fsm.model.IFSMInput;
import ro.evvono.dvt.fsm.model.IFSMTransition;

/**
 * A visitor that filters the conditions of each transition, and configures the transition to use the new condition
 * instead.
 * 
 * Concrete classes derived from this one will implement the criteria of filtering the conditions, and the details of
 * updating the condition.
 */
public abstract class FSMFilterVisitor extends FSMVisitors.TransitionVisitor {

    /**
     * Rewrites each FSMCondition of an FSMInput in place at the same index; other conditions and
     * inputs are left untouched.
     */
    @Override
    public void visitTransition(IFSMTransition t) {
        // skip empty transitions
        if (FSMUtils.isEmptyTransition(t)) return;
        // we are only interested in FSM inputs
        IFSMInput input = t.getInput();
        if (!(input instanceof FSMInput)) return;
        List<IFSMCondition> conditions = ((FSMInput) input).getConditions();
        // read from a copy while replacing in the original list
        List<IFSMCondition> oldConditions = new ArrayList<>(conditions);
        // re-create the conditions
        for (int i = 0; i < conditions.size(); i++) {
            IFSMCondition condition = oldConditions.get(i);
            if (condition instanceof FSMCondition) {
                FSMCondition old = (FSMCondition) condition;
                // filter the condition
                FSMCondition replacement = filterCondition(old);
                // insert new condition in the input, preserving the original order if successful
                if (replacement != null) conditions.set(i, replacement);
            }
        }
    }

    /**
     * Creates a new condition that does not contain any forbidden element (names, expression, etc.). If the old
     * condition was modified, the new condition replaces it in the FSM model. If it was not modified, this method
     * should return <code>null</code>, and no substitution will be performed in the model.
     * 
     * @param old
     *            the old condition
     * @return the new condition without forbidden elements, or <code>null</code> if no replacement is needed
     */
    protected abstract FSMCondition filterCondition(FSMCondition old);

}
