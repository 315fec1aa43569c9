/*
 * Declares lint rule R.1081 for signals that are never used. It has no checking code of its own:
 * the constructor only registers one message pattern on the semantic-linting base class.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;

/**
 * <b>R.1081</b> : Unused Signal
 */
@CheckVersion("21.1.36")
@CheckID("R.1081")
@CheckName("R.1081")
@CheckLabel(labels = { RuleLabel.DEAD_CODE, RuleLabel.SIGNAL,
    RuleLabel.DESIGN
})
@CheckTitle("Signal is not used")
@CheckDescription("Unused signals clutter the code and can make it harder to maintain and understand.")
public class Check_R_1081 extends AbstractSemanticLintingCheck {
  /**
   * Constructor
   *
   * @param project the associated project
   * @param category the compliance category to which this check belongs
   */
  public Check_R_1081(OVMProject project, OVMComplianceCategory category) {
    // The base constructor must run first; only then can the inherited lintNames be extended.
    super(project, category);

    // SIGNAL_NEVER_USED is the lint name. The text after the colon carries one placeholder, {0},
    // for the quoted value, wrapped in doubled single quotes.
    lintNames.add("SIGNAL_NEVER_USED: Signal ''{0}'' is never used");
  }
}
