/*
 * Configures the inherited AbstractOverrideMethodFromParentClassCheck to report overrides of
 * twelve sub-run phase methods, from pre_reset_phase to post_shutdown_phase, under the
 * uvm_pkg::uvm_component base class. The scanning itself is inherited. This class only supplies
 * hidden parameter defaults through annotations, naming the methods as a comma-separated list and
 * the base class by full name. It also picks the reporting mode through checkMissingMethods.
 * Adding or removing a phase means editing the methodName default, not code.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParametersOverrides;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.svtb.AbstractOverrideMethodFromParentClassCheck;

@CheckVersion("21.1.33")
@CheckID("R.1043")
@CheckName("R.1043")
@CheckLabel(labels = { RuleLabel.RUN_PHASE, RuleLabel.METHOD, RuleLabel.OVERRIDE, RuleLabel.VERIFICATION })
@CheckTitle("Do not override sub-run phases")
@CheckDescription(
		"Classes should not override reset_phase(), "
		        + "configure_phase(), main_phase(), shutdown_phase() and the pre_/post_ versions of those phases."
		        + "\nExamples:"
				+ "\nclass my_agent extends uvm_agent;"
				+ "\n  task reset_phase(uvm_phase phase); // not allowed"
				+ "\n    super.reset_phase(phase);"
				+ "\n	endtask : reset_phase"
				+ "\n"
				+ "\nclass my_agent extends uvm_agent;"
				+ "\n  task run_phase(uvm_phase phase);   // allowed"
				+ "\n    super.run_phase(phase);"
				+ "\n	endtask : run_phase"
				+ "\n"
				+ "\nCheck supports pre-waiving."
)
@CheckParametersOverrides(
		{ @CheckParameterOverride(name = "methodName", defaultValue = "pre_reset_phase, reset_phase, post_reset_phase, pre_configure_phase, configure_phase, post_configure_phase, pre_main_phase, main_phase, post_main_phase, pre_shutdown_phase, shutdown_phase, post_shutdown_phase", isVisible =
				false), @CheckParameterOverride(name = "baseClass", defaultValue = "uvm_pkg::uvm_component", isVisible = false) }
		)
public class Check_R_1043 extends AbstractOverrideMethodFromParentClassCheck {

	// No parameter is set in code; the method list and base class exist only in the annotation
	// defaults above.
	public Check_R_1043(OVMProject i_project, OVMComplianceCategory i_category) {
		super(i_project, i_category);
	}

	// Returning false reports the overridden methods instead of the missing ones.
	@Override
	public boolean checkMissingMethods() {
		return false;
	}

}
