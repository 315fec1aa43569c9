/*
 * Supplies the VERISSIMO_NON_STANDARD kind, so the inherited handler generates and then opens that
 * ruleset's doc.
 */
package ro.evvono.vlogdt.linter.generate.doc;

import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

public class GenerateRulePoolDocNonStandardHandler extends AbstractGenerateRulePoolDocHandler {
	@Override
	protected RulesetKind getRulesetKind() {
		return RulesetKind.VERISSIMO_NON_STANDARD;
	}
}
