/*
 * Chooses VERISSIMO_ALL_UVM, so the shared XML handler copies and opens that ruleset's file.
 */
package ro.evvono.vlogdt.linter.generate.xml;

import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

/**
 * Generate Verissimo All
 * 
 */
public class GenerateXMLRulesetAllHandler extends AbstractGenerateXMLRulesetHandler {

	@Override
	protected RulesetKind getRulesetKind() {
		return RulesetKind.VERISSIMO_ALL_UVM;
	}

}
