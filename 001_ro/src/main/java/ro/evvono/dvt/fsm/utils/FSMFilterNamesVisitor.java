package ro.evvono.dvt.fsm.utils;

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
 * Visitor that filters names from conditions. If the filtering results in an
 * empty condition, the condition will be replaced.
 * <p>
 * An option is provided for case (in)sensitive comparisons.
 */
public class FSMFilterNamesVisitor extends FSMFilterVisitor {

	private final boolean caseInsensitive;
	private final Set<String> excludedNames;

	/**
	 * Creates a names-filter visitor intended to match certain name(s).
	 * @param isCaseInsensitive whether names are compared in lower case
	 * @param excludedNames the names to remove
	 */
	public FSMFilterNamesVisitor(boolean isCaseInsensitive, Set<String> excludedNames) {
		caseInsensitive = isCaseInsensitive;
		this.excludedNames = excludedNames;
	}

	@Override
	protected FSMCondition filterCondition(FSMCondition condition) {
		// A one-element array lets the lambda record a match, since captured locals must be
		// effectively final.
		final boolean[] matchFound = new boolean[1];
		List formulas = LFUtils.filterConjuncts(condition.getFormula(), formula -> {
			if (LFUtils.isConstantFormula(formula)) {
				return false; // constant parts are dropped
			}
			boolean include = true;
			Set<IHid> identifiers = new LinkedHashSet<>();
			formula.collectHids(identifiers, HidFlatteningOption.NONE_EXCLUDED);
			
			for (IHid hid : identifiers) {
				// Identifiers rejected by HidUtils.isHid are skipped and cannot cause their
				// conjunct to be removed.
				if (!HidUtils.isHid(hid)) {
					continue;
				}
				// In case-insensitive mode only the name is lowercased, so the excluded names must
				// already be stored in lower case to match.
				String value = caseInsensitive ?
						HidUtils.toNiceString(hid).toLowerCase() :
							HidUtils.toNiceString(hid);
						if (excludedNames.contains(value)) {
							matchFound[0] = true;
							include = false;
							break;
						}
			}
			return include;
		});
		// Returning null tells the caller to keep the original condition, although constant
		// conjuncts were dropped from the filtered list.
		if (!matchFound[0]) {
			return null; // no excluded name found; early escape
		}
		// All conjuncts were removed, so a placeholder formula stands in for the condition.
		if (formulas.isEmpty()) {
			return FSMFactory.createCondition(LFFormula.FILTERED_FORMULA);
		}
		return FSMFactory.createCondition(LFUtils.conjoinAll(formulas));
	}
	
}
