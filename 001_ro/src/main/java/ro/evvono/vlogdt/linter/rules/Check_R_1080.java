/*
 * Declares lint rule R.1080 for sensitivity-list signals that a process never uses to drive
 * signals inside it. The class adds no logic of its own and only registers one message pattern
 * with the semantic-linting base.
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
 * <b>R.1080</b> : Process not sensitive to signal
 */
@CheckVersion("21.1.36")
@CheckID("R.1080")
@CheckName("R.1080")
@CheckLabel(labels = { RuleLabel.PERFORMANCE, RuleLabel.SENSITIVITY_LIST,
    RuleLabel.DESIGN
})
@CheckTitle("Process not sensitive to signal")
@CheckDescription("This check flags signals from the sensitivity list of a process "
    + "that are not used as drivers for signals inside the process.")
public class Check_R_1080 extends AbstractSemanticLintingCheck {
  /**
   * Constructor
   *
   * @param project the associated project
   * @param category the compliance category to which this check belongs
   */
  public Check_R_1080(OVMProject project, OVMComplianceCategory category) {
    // Java runs the base constructor first, so the inherited lintNames collection is in place
    // before the entry below is added.
    super(project, category);

    // The upper-case word before the colon names the lint and the text after it is the message.
    // {0} marks the quoted value, and the doubled single quotes render as one quote in
    // MessageFormat-style text.
    lintNames.add("SENSITIVITY_UNUSED: The process is not sensitive to ''{0}''");
  }
}
