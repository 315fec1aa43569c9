/*
 * Supplies the SV_UVM_COMPLIANCE ruleset kind through getRulesetKind, the one method this XML
 * ruleset generation handler overrides.
 */
package ro.evvono.vlogdt.linter.generate;

import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

public class GenerateXMLRulesetQCOMComplianceHandler extends AbstractGenerateXMLRulesetHandler
{

	/**
	 * @see ro.evvono.vlogdt.linter.generate.AbstractGenerateXMLRulesetHandler#getRulesetKind()
	 */
	@Override
	protected RulesetKind getRulesetKind()
	{
		return RulesetKind.SV_UVM_COMPLIANCE;
	}

}
