/*
 * Declares lint rule R.1084 for signals with multiple drivers. The class contributes only its
 * annotations and one message pattern added to the lintNames collection of the semantic-linting
 * base.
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
 * <b>R.1084</b> : Signal has multiple drivers
 */
@CheckVersion("21.1.36")
@CheckID("R.1084")
@CheckName("R.1084")
@CheckLabel(labels = { RuleLabel.DESIGN, RuleLabel.SIGNAL,
        RuleLabel.SYNTHESIS
})
@CheckTitle("Signal has multiple drivers")
@CheckDescription("This check flags signals that have multiple drivers.")
public class Check_R_1084 extends AbstractSemanticLintingCheck {
  /**
   * Constructor
   *
   * @param project the associated project
   * @param category the compliance category to which this check belongs
   */
  public Check_R_1084(OVMProject project, OVMComplianceCategory category) {
    // Java requires the base constructor first, and the inherited lintNames must exist before the
    // addition below.
    super(project, category);

    // SIGNAL_MULTIPLE_DRIVERS precedes the colon as the lint name; {0} in the text marks the
    // quoted value.
    lintNames.add("SIGNAL_MULTIPLE_DRIVERS: Signal ''{0}'' has multiple drivers");
  }
}
