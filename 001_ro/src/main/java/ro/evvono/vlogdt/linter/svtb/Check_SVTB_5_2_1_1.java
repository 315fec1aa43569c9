/*
 * Reuses the inherited Check_SVTB_5_2_9 unchanged. Its only difference is the annotation that
 * makes the fourStateTypes parameter default to integer and hides it from users, so the type
 * searched for cannot be reconfigured.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;

/**
 * This check is flagging all uses of integer types.
 * 
 * Detects the usage of <i>integer</i> type which is a 4-state type.
 * 
 */

@CheckVersion("3.1")
@CheckID("SVTB.5.2.1.1")
@CheckName("SVTB.5.2.1.1")
@CheckLabel(labels = { RuleLabel.SINGULAR_DATA_TYPE, RuleLabel._4_STATE })
@CheckTitle("Do not use integer")
@CheckDescription("The integer type is the old Verilog signed int. It is a 4 state type and most probably not what you want. If you need a 4 state type use logic.\n"
				+ "\n"
				+ "Examples:\n"
				+ "integer x; // not allowed\n"
				+ "logic y; // allowed\n"
				+ "\n"
				+ "Note: Arguments and return types of UVM overidden methods are not checked.\n"
				+ "\n"
				+ "Check supports pre-waiving.")
@CheckParameterOverride(name = "fourStateTypes", defaultValue = "integer", isVisible = false)
public class Check_SVTB_5_2_1_1 extends Check_SVTB_5_2_9 {
	
	// Adds no state or logic of its own; the project and category go straight to the parent, which
	// does all the work with the overridden parameter.
	public Check_SVTB_5_2_1_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

}
