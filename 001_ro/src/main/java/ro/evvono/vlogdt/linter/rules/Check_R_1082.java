/*
 * Declares lint rule R.1082 for signals that are never read, limited by its description to reads
 * inside the enclosing module. The constructor registers two message patterns under one lint name
 * on the semantic-linting base and adds no other logic.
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
 * <b>R.1082</b> : Signal is not read
 */
@CheckVersion("21.1.36")
@CheckID("R.1082")
@CheckName("R.1082")
@CheckLabel(labels = { RuleLabel.DEAD_CODE, RuleLabel.SIGNAL,
        RuleLabel.DESIGN
})
@CheckTitle("Signal is not read")
@CheckDescription("This check flags signals that are never read.\n" +
        "For performance reasons, the rule only checks if a signal is read inside its enclosing module.")
public class Check_R_1082 extends AbstractSemanticLintingCheck {
  /**
   * Constructor
   *
   * @param project the associated project
   * @param category the compliance category to which this check belongs
   */
  public Check_R_1082(OVMProject project, OVMComplianceCategory category) {
    // The superclass constructor runs before the additions below, so lintNames already exists when
    // they are made.
    super(project, category);

    // Plain variant of the message; {0} is the quoted value.
    lintNames.add("SIGNAL_NEVER_READ: Signal ''{0}'' is never read");
    // Reuses the SIGNAL_NEVER_READ name, so both texts fall under this one rule. This variant adds
    // the note about a connection to a sub-instance output port.
    lintNames.add("SIGNAL_NEVER_READ: Signal ''{0}'' is never read (connected to sub-instance output port)");
  }
}
