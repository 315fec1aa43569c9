/*
 * Supplies the VERISSIMO_RTL kind, so the inherited handler generates and opens that ruleset's
 * doc.
 */
package ro.evvono.vlogdt.linter.generate.doc;

import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

public class GenerateRulePoolDocRTLHandler extends AbstractGenerateRulePoolDocHandler {
	@Override
	protected RulesetKind getRulesetKind() {
		return RulesetKind.VERISSIMO_RTL;
	}
}
