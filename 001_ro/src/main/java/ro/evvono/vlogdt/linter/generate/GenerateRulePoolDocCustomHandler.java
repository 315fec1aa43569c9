/*
 * Selects the custom ruleset, read from the user-given location, for doc generation.
 */
package ro.evvono.vlogdt.linter.generate;

import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

public class GenerateRulePoolDocCustomHandler extends AbstractGenerateRulePoolDocHandler {

  @Override
  protected RulesetKind getRulesetKind() {
    return RulesetKind.CUSTOM;
  }
}
