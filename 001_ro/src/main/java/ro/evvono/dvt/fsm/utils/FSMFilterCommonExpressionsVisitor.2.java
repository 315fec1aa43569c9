package ro.evvono.dvt.fsm.utils;

import java.util.List;
import java.util.Set;

import ro.evvono.dvt.diagrams.fsm.model.FSMCondition;
import ro.evvono.dvt.diagrams.fsm.model.FSMFactory;
import ro.evvono.dvt.logic.form.model.LFFormula;
import ro.evvono.dvt.logic.form.utils.LFUtils;

/**
 * A visitor that iterates over an FSM and removes, from each condition, the constant conjuncts and the conjuncts whose
 * text is part of a given set of forbidden expressions. All other properties of the transition will be preserved.
 */
public class FSMFilterCommonExpressionsVisitor extends FSMFilterVisitor {
    private final Set<String> forbidden;

    public FSMFilterCommonExpressionsVisitor(Set<String> forbidden) {
    	this.forbidden = forbidden;
    }

    @Override
    protected FSMCondition filterCondition(FSMCondition c) {
        // chop conjuncts at the lowest level possible
        List<LFFormula> conjuncts = LFUtils.collectConjuncts(c.getFormula(), (f) -> {
            // drop constant conjuncts
            if (LFUtils.isConstantFormula(f)) return false;
            // also filter forbidden expressions from the conditions
            return !forbidden.contains(f.toString());
        });
        // filter the original formula
        if (conjuncts.isEmpty()) {
            return FSMFactory.createCondition(LFFormula.TRUE);
        } else {
            return FSMFactory.createCondition(LFUtils.andAll(conjuncts));
        }
    }
}
