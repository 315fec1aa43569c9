/*
 * Declares lint rule R.1085 for signals missing from sensitivity lists. Its only behavior is
 * registering a single message pattern on the semantic-linting base class during construction.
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
 * <b>R.1085</b> : Missing signal from sensitivity list
 */
@CheckVersion("21.1.36")
@CheckID("R.1085")
@CheckName("R.1085")
@CheckLabel(labels = { RuleLabel.DESIGN, RuleLabel.SIGNAL,
    RuleLabel.SENSITIVITY_LIST, RuleLabel.SYNTHESIS
})
@CheckTitle("Missing signal from sensitivity list")
@CheckDescription("This check flags signals missing from sensitivity lists.")
public class Check_R_1085 extends AbstractSemanticLintingCheck {
  /**
   * Constructor
   *
   * @param project the associated project
   * @param category the compliance category to which this check belongs
   */
  public Check_R_1085(OVMProject project, OVMComplianceCategory category) {
    // Base construction comes first, so the inherited lintNames collection is ready to receive the
    // entry below.
    super(project, category);

    // SENSITIVITY_MISSING is the lint name. The text has one placeholder, {0}, for the quoted
    // value, written with doubled single quotes around it.
    lintNames.add("SENSITIVITY_MISSING: Missing ''{0}'' from sensitivity list");
  }
}
