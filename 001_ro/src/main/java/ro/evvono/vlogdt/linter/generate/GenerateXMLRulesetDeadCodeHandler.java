/*
 * Selects the dead-code ruleset as the bundled XML to extract and open.
 */
package ro.evvono.vlogdt.linter.generate;

import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

public class GenerateXMLRulesetDeadCodeHandler extends AbstractGenerateXMLRulesetHandler {

  @Override
  protected RulesetKind getRulesetKind() {
    return RulesetKind.VERISSIMO_DEAD_CODE;
  }
}
