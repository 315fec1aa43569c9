/*
 * Supplies the SV_UVM_COMPLIANCE kind, so the inherited handler generates and opens that ruleset's
 * doc.
 */
package ro.evvono.vlogdt.linter.generate.doc;

import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

public class GenerateRulePoolDocUVMComplianceHandler extends AbstractGenerateRulePoolDocHandler {
	@Override
	protected RulesetKind getRulesetKind() {
		return RulesetKind.SV_UVM_COMPLIANCE;
	}
}
