package ro.evvono.dvt.fsm.utils;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.diagrams.fsm.model.FSMCondition;
import ro.evvono.dvt.diagrams.fsm.model.FSMFactory;
import ro.evvono.dvt.logic.form.model.LFFormula;
import ro.evvono.dvt.logic.form.utils.LFUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;

/**
 * A visitor that iterates over an FSM and removes all constants and conditions whose hids contain a given set of
 * forbidden names.
 * 
 * The name filtering may be case sensitive. If the names are case insensitive, this visitor assumes that the
 * <b>names are already lowercase</b>, the convertion being done at runtime only for the hids.
 * 
 * Conditions that contain no forbidden name are left unchanged.
 */
public class FSMFilterNamesVisitor extends FSMFilterVisitor {
    private final boolean caseInsensitive;
    private final Set<String> names;

    public FSMFilterNamesVisitor(boolean caseInsensitive, Set<String> names) {
    	this.caseInsensitive = caseInsensitive;
        this.names = names;
    }

    @Override
    protected FSMCondition filterCondition(FSMCondition c) {
        // One element array so the lambda can record that a forbidden name was hit.
        final boolean[] found = new boolean[1];
        // chop conjuncts at the lowest level possible
        List<LFFormula> conjuncts = LFUtils.collectConjuncts(c.getFormula(), (f) -> {
            // drop constant conjuncts
            if (LFUtils.isConstantFormula(f)) return false;
            // get the hids of this conjunct
            Collection<IHid> hids = new LinkedHashSet<>();
            f.collectHids(hids, HidFlatteningOption.NONE_EXCLUDED);
            // filter forbidden names from the conditions
            for (IHid h : hids) {
                if (!HidUtils.isHid(h)) continue;
                // Only hids are lowered here; the names set is expected to be lowercase already
                // when caseInsensitive is set.
                String name = caseInsensitive ? HidUtils.toNiceString(h).toLowerCase() : HidUtils.toNiceString(h);
                if (names.contains(name)) {
                    found[0] = true;
                    // One forbidden name is enough to drop the whole conjunct.
                    return false;
                }
            }
            return true;
        });
        // Constant conjuncts alone do not cause a replacement; only a forbidden name does, so
        // otherwise the condition is kept unchanged, constants included.
        if (found[0]) {
            if (conjuncts.isEmpty()) {
                return FSMFactory.createCondition(LFFormula.TRUE);
            } else {
                return FSMFactory.createCondition(LFUtils.andAll(conjuncts));
            }
        }
        // this transition contains no forbidden names
        return null;
    }
}
