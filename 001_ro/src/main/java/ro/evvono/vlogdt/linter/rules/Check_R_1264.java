/*
 * Declares lint rule R.1264 as Check_SVTB_29_7 with different metadata and a hidden default for
 * its bannedVariables parameter. The default is a comma-separated list of seven uvm_comparer
 * fields, each written as package::class.field, such as uvm_pkg::uvm_comparer.verbosity. Accessor
 * methods like set_severity appear nowhere in that list. Changing which fields are covered means
 * editing this string, since the class holds no code of its own.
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
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_29_7;

/**
 * Fields of uvm_comparer are local in the UVM IEEE 1800.2-2020 standard and library implementation,
 * the usage of getters and setters is required instead of direct access.<br>
 * <br>
 * Examples:<br>
 * uvm_comparer comparer; <br>
 * comparer.verbosity = UVM_HIGH  // not allowed<br>
 * comparer.set_severity(UVM_HIGH)  // allowed<br>
 * <br>
 */
@CheckVersion("23.2.24")
@CheckID("R.1264")
@CheckName("R.1264")
@CheckLabel(labels = {RuleLabel.UVM_IEEE, RuleLabel.FIELD, RuleLabel.VERIFICATION})
@CheckTitle("Do not use uvm_comparer fields")
@CheckDescription("Fields of uvm_comparer are local in the UVM IEEE 1800.2-2020 standard and library implementation, "
		+ "the usage of getters and setters is required instead of direct access.\n"
		+ "\n"
		+ "Examples:\n"
		+ "\n"
		+ "uvm_comparer comparer;\n"
		+ "comparer.verbosity = UVM_HIGH    // not allowed\n"
		+ "comparer.set_severity(UVM_HIGH)  // allowed\n"
		+ "\n"
		+ "Check supports pre-waiving.")
@CheckParameterOverride(name = "bannedVariables", defaultValue = "uvm_pkg::uvm_comparer.policy, uvm_pkg::uvm_comparer.show_max, "
        + "uvm_pkg::uvm_comparer.verbosity, uvm_pkg::uvm_comparer.sev, uvm_pkg::uvm_comparer.miscompares, "
        + "uvm_pkg::uvm_comparer.check_type, uvm_pkg::uvm_comparer.result", isVisible = false)
public class Check_R_1264 extends Check_SVTB_29_7 {

    // Only forwards the project and category to the superclass constructor; the inherited check
    // does the work, using the overridden bannedVariables default.
    public Check_R_1264(OVMProject project, OVMComplianceCategory type) {
        super(project, type);
    }
}
