/*
 * Registers lint check R.1102, internally generated clocks, with annotation metadata and a
 * constructor that forwards the project and compliance category and adds one template.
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

/**
 * CLOCK appears among the labels here, where R.1103 uses RESET.
 */
@CheckVersion("21.1.36")
@CheckID("R.1102")
@CheckName("R.1102")
@CheckLabel(labels = {
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.DESIGN,
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.CLOCK,
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.SYNTHESIS
})
@CheckTitle("Internal generated clock")
@CheckDescription("This rule flags clock signals that are generated internally.")
public class Check_R_1102 extends AbstractSemanticLintingCheck {

	public Check_R_1102(OVMProject project, OVMComplianceCategory complianceCategory) {
		super(project, complianceCategory);
		// The message gives the reason for the finding: the clock named by {0} is not an input
		// port.
		lintNames.add("INTERNAL_GENERATED_CLOCK: Clock signal ''{0}'' is not an input port");
	}

}
