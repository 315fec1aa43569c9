/*
 * Supplies the SV_UVM_COMPLIANCE ruleset kind to the inherited rule-pool documentation handler
 * logic.
 */
package ro.evvono.vlogdt.linter.generate;

import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

public class GenerateRulePoolDocQCOMComplianceHandler extends AbstractGenerateRulePoolDocHandler
{

	@Override
	protected RulesetKind getRulesetKind()
	{
		return RulesetKind.SV_UVM_COMPLIANCE;
	}
}
