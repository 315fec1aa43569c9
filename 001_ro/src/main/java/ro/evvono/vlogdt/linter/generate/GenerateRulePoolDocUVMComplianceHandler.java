/*
 * Selects the SystemVerilog UVM compliance ruleset for shared rule pool documentation.
 */
package ro.evvono.vlogdt.linter.generate;

import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

public class GenerateRulePoolDocUVMComplianceHandler extends AbstractGenerateRulePoolDocHandler {

  @Override
  protected RulesetKind getRulesetKind() {
    return RulesetKind.SV_UVM_COMPLIANCE;
  }
}
