/*
 * Selects the all-rules UVM ruleset for the shared rule pool doc generation.
 */
package ro.evvono.vlogdt.linter.generate;

import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

public class GenerateRulePoolDocAllHandler extends AbstractGenerateRulePoolDocHandler {

	@Override
	protected RulesetKind getRulesetKind() {
		return RulesetKind.VERISSIMO_ALL_UVM;
	}
}
