/*
 * Selects the basic UVM ruleset as the bundled XML to extract and open.
 */
package ro.evvono.vlogdt.linter.generate;

import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

public class GenerateXMLRulesetBasicHandler extends AbstractGenerateXMLRulesetHandler {

  @Override
  protected RulesetKind getRulesetKind() {
    return RulesetKind.VERISSIMO_BASIC_UVM;
  }
}
