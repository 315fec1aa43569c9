/*
 * Chooses VERISSIMO_DEAD_CODE, so the shared XML handler copies and opens that ruleset's file.
 */
package ro.evvono.vlogdt.linter.generate.xml;

import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

/**
 * Generate Verissimo DeadCode
 * 
 */
public class GenerateXMLRulesetDeadCodeHandler extends AbstractGenerateXMLRulesetHandler {

	@Override
	protected RulesetKind getRulesetKind() {
		return RulesetKind.VERISSIMO_DEAD_CODE;
	}

}
