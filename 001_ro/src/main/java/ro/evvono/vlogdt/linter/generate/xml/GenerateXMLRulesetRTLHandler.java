/*
 * Chooses VERISSIMO_RTL, so the shared XML handler copies and opens that ruleset's file.
 */
package ro.evvono.vlogdt.linter.generate.xml;

import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

/**
 * Generate Verissimo RTL
 *
 */
public class GenerateXMLRulesetRTLHandler extends AbstractGenerateXMLRulesetHandler {

	@Override
	protected RulesetKind getRulesetKind() {
		return RulesetKind.VERISSIMO_RTL;
	}

}
