/*
 * Selects the non-standard ruleset for the shared rule pool doc generation steps.
 */
package ro.evvono.vlogdt.linter.generate;

import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

public class GenerateRulePoolDocNonStandardHandler extends AbstractGenerateRulePoolDocHandler {

  @Override
  protected RulesetKind getRulesetKind() {
    return RulesetKind.VERISSIMO_NON_STANDARD;
  }
}
