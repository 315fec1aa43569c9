/*
 * Selects the IEEE UVM ruleset as the bundled XML to extract and open.
 */
package ro.evvono.vlogdt.linter.generate;

import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

public class GenerateXMLRulesetIEEEHandler extends AbstractGenerateXMLRulesetHandler {

  @Override
  protected RulesetKind getRulesetKind() {
    return RulesetKind.VERISSIMO_UVM_IEEE;
  }
}
