/*
 * Declares lint rule R.1089 for output ports that are read, that is, used as drivers. The class
 * holds no checking code: it registers one message pattern with the semantic-linting base and
 * relies on the annotations for its identity and description.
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
 * <b>R.1089</b> : Read from output port
 */
@CheckVersion("21.1.36")
@CheckID("R.1089")
@CheckName("R.1089")
@CheckLabel(labels = { RuleLabel.DESIGN, RuleLabel.PORT,
    RuleLabel.SYNTHESIS
})
@CheckTitle("Read from output port")
@CheckDescription(
  "This rule checks that no output port is used as a driver. "
      + "When the value of an output is also used internally, "
      + "it is recommended to add a buffer that isolates the internal loop from the outside."
)
public class Check_R_1089 extends AbstractSemanticLintingCheck {
  /**
   * Constructor
   *
   * @param project  the associated project
   * @param category the compliance category to which this check belongs
   */
  public Check_R_1089(OVMProject project, OVMComplianceCategory category) {
    // The base class must be constructed first, since lintNames belongs to it.
    super(project, category);

    // OUTPUT_PORT_READ is the lint name before the colon. The message text quotes {0} with doubled
    // single quotes, giving one quote on each side in MessageFormat-style output.
    lintNames.add("OUTPUT_PORT_READ: Reading from output port ''{0}'' is not recommended");
  }
}
