/*
 * Supplies the CUSTOM kind, so the inherited handler generates and opens that ruleset's doc.
 */
package ro.evvono.vlogdt.linter.generate.doc;

import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

public class GenerateRulePoolDocCustomHandler extends AbstractGenerateRulePoolDocHandler {
	@Override
	protected RulesetKind getRulesetKind() {
		return RulesetKind.CUSTOM;
	}
}
