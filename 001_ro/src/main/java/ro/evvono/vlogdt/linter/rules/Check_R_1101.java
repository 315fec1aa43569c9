/*
 * Registers lint check R.1101, signals that are not reset, using annotation metadata and a
 * constructor that calls the base constructor and then adds one message template.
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

@CheckVersion("21.1.36")
@CheckID("R.1101")
@CheckName("R.1101")
@CheckLabel(labels = {
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.DESIGN,
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.RESET,
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.SIGNAL,
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.SYNTHESIS
})
@CheckTitle("Signal is not reset")
@CheckDescription("Signal is not reset.")
public class Check_R_1101 extends AbstractSemanticLintingCheck {

	public Check_R_1101(OVMProject project, OVMComplianceCategory complianceCategory) {
		// The base constructor runs first, as Java requires, so the inherited setup is complete
		// before the template is added.
		super(project, complianceCategory);
		// {0} is the signal's name, printed inside single quotes.
		lintNames.add("SIGNAL_NOT_RESET: Signal ''{0}'' is not reset");
	}

}
