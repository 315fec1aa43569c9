/*
 * Selects the RTL ruleset for the shared rule pool documentation generation.
 */
package ro.evvono.vlogdt.linter.generate;

import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

public class GenerateRulePoolDocRTLHandler extends AbstractGenerateRulePoolDocHandler {

  @Override
  protected RulesetKind getRulesetKind() {
    return RulesetKind.VERISSIMO_RTL;
  }
}
