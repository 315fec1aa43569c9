/*
 * Chooses VERISSIMO_BASIC_UVM, so the shared XML handler copies and opens that ruleset's file.
 */
package ro.evvono.vlogdt.linter.generate.xml;

import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

/**
 * Generate Basic Verissimo
 *
 */
public class GenerateXMLRulesetBasicHandler extends AbstractGenerateXMLRulesetHandler {

	@Override
	protected RulesetKind getRulesetKind() {
		return RulesetKind.VERISSIMO_BASIC_UVM;
	}

}
