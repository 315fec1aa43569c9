/*
 * Declares lint rule R.1088 for procedural blocks whose event control involves more than one
 * reset. The class only registers one message pattern with the semantic-linting base in its
 * constructor.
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
 * <b>R.1088</b> : Procedural block driven by multiple resets
 */
@CheckVersion("21.1.36")
@CheckID("R.1088")
@CheckName("R.1088")
@CheckLabel(labels = { RuleLabel.DESIGN, RuleLabel.RESET, RuleLabel.SIGNAL,
        RuleLabel.SYNTHESIS
})
@CheckTitle("Procedural block driven by multiple reset signals")
@CheckDescription("Event controls with multiple reset signals may not be synthesizable.")
public class Check_R_1088 extends AbstractSemanticLintingCheck {
  /**
   * Constructor
   *
   * @param project  the associated project
   * @param category the compliance category to which this check belongs
   */
  public Check_R_1088(OVMProject project, OVMComplianceCategory category) {
    // Java calls the base constructor before anything else, which leaves lintNames ready for the
    // addition below.
    super(project, category);

    // MULTIPLE_RESETS_BLOCK is the lint name. Its {0} placeholder appears unquoted inside
    // parentheses, matching the R.1087 message layout.
    lintNames.add("MULTIPLE_RESETS_BLOCK: Procedural block driven by multiple resets ({0})");
  }
}
