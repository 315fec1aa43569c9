/*
 * Base for ruleset editor handlers; fixes the three label strings passed to the parent handler.
 */
package ro.evvono.vlogdt.linter.generate;

public abstract class AbstractGenerateRulesetEditorHandler extends AbstractGenerateHandler {

  protected AbstractGenerateRulesetEditorHandler() {
    super("Generating Ruleset Editor", "Ruleset Editor", "Ruleset Editor Location:");
  }
}
