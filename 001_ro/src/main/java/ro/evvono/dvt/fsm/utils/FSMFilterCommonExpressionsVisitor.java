package ro.evvono.dvt.fsm.utils;

import java.util.List;
import java.util.Set;

import ro.evvono.dvt.diagrams.fsm.model.FSMCondition;
import ro.evvono.dvt.diagrams.fsm.model.FSMFactory;
import ro.evvono.dvt.logic.form.model.LFFormula;
import ro.evvono.dvt.logic.form.utils.LFUtils;

/**
 * Visitor that filters common expressions from conditions.
 * If the filtering results in an empty condition, the condition will be replaced.
 */
public class FSMFilterCommonExpressionsVisitor extends FSMFilterVisitor {

	private final Set<String> excludedExpressions;

	/**
	 * Creates a common-expression-filter visitor intended to match certain formula(s).
	 * @param excludedExpressions the textual forms of the expressions to remove
	 */
	public FSMFilterCommonExpressionsVisitor(Set<String> excludedExpressions) {
		this.excludedExpressions = excludedExpressions;
	}

	@Override
	protected FSMCondition filterCondition(FSMCondition condition) {
		// The predicate keeps a conjunct when it returns true; constant conjuncts and those whose
		// text is in the excluded set are removed.
		List formulas = LFUtils.filterConjuncts(condition.getFormula(), formula -> {
			if (LFUtils.isConstantFormula(formula)) {
				return false; // constant parts are dropped
			}
			return !excludedExpressions.contains(formula.toString());
		});
		// Unlike the name filter, this never returns null, so every condition is always replaced,
		// even when nothing was removed.
		if (formulas.isEmpty()) {
			return FSMFactory.createCondition(LFFormula.FILTERED_FORMULA);
		}
		return FSMFactory.createCondition(LFUtils.conjoinAll(formulas));
	}
	
}
