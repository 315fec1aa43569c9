/*
 * Declares lint rule R.1086 for sensitivity lists that mix edge and non-edge controls. The
 * constructor registers one message pattern with the semantic-linting base, and the class defines
 * nothing else beyond its annotations.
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
 * <b>R.1086</b> : Mixed conditions in sensitivity list
 */
@CheckVersion("21.1.36")
@CheckID("R.1086")
@CheckName("R.1086")
@CheckLabel(labels = { RuleLabel.DESIGN, RuleLabel.SIGNAL,
    RuleLabel.SENSITIVITY_LIST, RuleLabel.SYNTHESIS
})
@CheckTitle("Mixed conditions in sensitivity list")
@CheckDescription("Mixed conditions in sensitivity list may not be synthesizable.")
public class Check_R_1086 extends AbstractSemanticLintingCheck {
  /**
   * Constructor
   *
   * @param project the associated project
   * @param category the compliance category to which this check belongs
   */
  public Check_R_1086(OVMProject project, OVMComplianceCategory category) {
    // The superclass constructor has to run before lintNames, which it owns, can be used below.
    super(project, category);

    // Unlike most of these patterns, this message has no placeholder, so the text after the
    // SENSITIVITY_MIXED_CONTROL name is fixed.
    lintNames.add("SENSITIVITY_MIXED_CONTROL: Mixed edge/non-edge controls in sensitivity list may not be synthesizable");
  }
}
