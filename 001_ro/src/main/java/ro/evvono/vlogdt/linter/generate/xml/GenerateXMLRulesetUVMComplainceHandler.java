/*
 * Chooses SV_UVM_COMPLIANCE, so the shared XML handler copies and opens that ruleset's XML file.
 */
package ro.evvono.vlogdt.linter.generate.xml;

import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

/**
 * Generate Verissimo UVM-Compliance
 *
 */
public class GenerateXMLRulesetUVMComplainceHandler extends AbstractGenerateXMLRulesetHandler {

	@Override
	protected RulesetKind getRulesetKind() {
		return RulesetKind.SV_UVM_COMPLIANCE;
	}

}
