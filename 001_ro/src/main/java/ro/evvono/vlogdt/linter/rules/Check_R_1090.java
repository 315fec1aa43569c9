/*
 * Declares lint rule R.1090 for feedthrough made through assigns. The constructor registers one
 * message pattern with two placeholders on the semantic-linting base, and the class adds nothing
 * else.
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
 * This class has no Javadoc, so these annotations alone carry its id, title and description.
 */
@CheckVersion("21.1.36")
@CheckID("R.1090")
@CheckName("R.1090")
@CheckLabel(labels = { RuleLabel.DESIGN, RuleLabel.ASSIGNMENT,
    RuleLabel.SYNTHESIS
})
@CheckTitle("Avoid feedthrough")
@CheckDescription("This rule flags all the feedthrough that are done through assigns.")
public class Check_R_1090 extends AbstractSemanticLintingCheck {
  /**
   * Constructor
   *
   * @param project  the associated project
   * @param category the compliance category to which this check belongs
   */
  public Check_R_1090(OVMProject project, OVMComplianceCategory category) {
    // The base constructor runs first, so the inherited lintNames collection exists for the entry
    // below.
    super(project, category);

    // FEEDTHROUGH_DETECTED is the lint name. {0} is the quoted source and {1} the quoted target,
    // so values must be supplied in that order.
    lintNames.add("FEEDTHROUGH_DETECTED: Feedthrough from ''{0}'' to ''{1}''");
  }
}
