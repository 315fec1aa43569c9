/*
 * Chooses VERISSIMO_NON_STANDARD, so the shared XML handler copies and opens that ruleset's XML
 * file.
 */
package ro.evvono.vlogdt.linter.generate.xml;

import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

/**
 * Generate Verissimo Non-Standard
 *
 */
public class GenerateXMLRulesetNonStandardHandler extends AbstractGenerateXMLRulesetHandler {

	@Override
	protected RulesetKind getRulesetKind() {
		return RulesetKind.VERISSIMO_NON_STANDARD;
	}

}
