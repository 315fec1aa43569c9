/*
 * Registers lint check R.1103, internally generated resets, mirroring R.1102 with a reset message
 * and the RESET label in place of the clock ones.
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
@CheckID("R.1103")
@CheckName("R.1103")
@CheckLabel(labels = {
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.DESIGN,
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.RESET,
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.SYNTHESIS
})
@CheckTitle("Internal generated reset")
@CheckDescription("This rule flags reset signals that are generated internally.")
public class Check_R_1103 extends AbstractSemanticLintingCheck {

	// Both constructor arguments go straight to AbstractSemanticLintingCheck; the only other work
	// is adding the one template.
	public Check_R_1103(OVMProject project, OVMComplianceCategory complianceCategory) {
		super(project, complianceCategory);
		// {0} names the reset signal that is not an input port.
		lintNames.add("INTERNAL_GENERATED_RESET: Reset signal ''{0}'' is not an input port");
	}

}
