/*
 * Declares lint rule R.1261 by reusing Check_SVTB_29_4_0 as it stands: the class adds no logic,
 * only metadata annotations and an override giving the hidden parameter bannedMacrosNamePatterns
 * the default uvm_do_.*. That pattern needs the underscore after uvm_do, so a name such as
 * uvm_do_on contains it while the plain uvm_do macro recommended by the description does not.
 */
package ro.evvono.vlogdt.linter.rules;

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
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_29_4_0;

/**
 * Specialized <code>`uvm_do_*</code> macros are deprecated in the UVM IEEE 1800.2-2020 standard
 * and library implementation. <br>
 * Instead, use the <code>`uvm_do</code> generic macro with arguments.<br>
 * <br>
 * Examples:<br>
 * <code>`uvm_do_on</code>(req, seqr)  // not allowed<br>
 * <code>`uvm_do</code>(req)           // allowed<br>
 * <br>
 */
@CheckVersion("23.2.24")
@CheckID("R.1261")
@CheckName("R.1261")
@CheckLabel(labels = {RuleLabel.UVM_IEEE, RuleLabel.MACRO, RuleLabel.UVM_DO, RuleLabel.DEPRECATED_API, RuleLabel.VERIFICATION})
@CheckTitle("Do not use `uvm_do_* macros")
@CheckDescription("Specialized `uvm_do_* macros are deprecated in the UVM IEEE 1800.2-2020 standard and library implementation.\n"
		+ "Instead, use the `uvm_do generic macro with arguments.\n"
		+ "\n"
		+ "Examples:\n"
		+ "\n"
		+ "`uvm_do_on(req, seqr)    // not allowed\n"
		+ "`uvm_do(req)             // allowed\n"
		+ "\n"
		+ "Check supports pre-waiving.")
@CheckParameterOverride(name = "bannedMacrosNamePatterns", defaultValue = "uvm_do_.*", isVisible = false)
public class Check_R_1261 extends Check_SVTB_29_4_0 {

	// Passes the project and category straight to the inherited check; all scanning and reporting
	// come from the superclass, configured through the parameter override above.
	public Check_R_1261(OVMProject project, OVMComplianceCategory type) {
		super(project, type);
	}
}
