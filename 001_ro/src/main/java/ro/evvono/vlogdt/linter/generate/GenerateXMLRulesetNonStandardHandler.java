/*
 * Selects the non-standard ruleset as the bundled XML file to extract and open.
 */
package ro.evvono.vlogdt.linter.generate;

import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

public class GenerateXMLRulesetNonStandardHandler extends AbstractGenerateXMLRulesetHandler {

  @Override
  protected RulesetKind getRulesetKind() {
    return RulesetKind.VERISSIMO_NON_STANDARD;
  }
}
