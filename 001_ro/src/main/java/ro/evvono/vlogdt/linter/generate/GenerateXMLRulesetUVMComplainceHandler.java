/*
 * Selects the UVM compliance ruleset as the bundled XML to extract and open.
 */
package ro.evvono.vlogdt.linter.generate;

import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

public class GenerateXMLRulesetUVMComplainceHandler extends AbstractGenerateXMLRulesetHandler {

  @Override
  protected RulesetKind getRulesetKind() {
    return RulesetKind.SV_UVM_COMPLIANCE;
  }
}
