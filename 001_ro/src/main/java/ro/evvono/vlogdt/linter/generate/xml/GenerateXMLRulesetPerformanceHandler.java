/*
 * Chooses VERISSIMO_PERFORMANCE, so the shared XML handler copies and opens that ruleset's file.
 */
package ro.evvono.vlogdt.linter.generate.xml;

import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

/**
 * Generate Verissimo Performance
 *
 */
public class GenerateXMLRulesetPerformanceHandler extends AbstractGenerateXMLRulesetHandler {

	@Override
	protected RulesetKind getRulesetKind() {
		return RulesetKind.VERISSIMO_PERFORMANCE;
	}

}
