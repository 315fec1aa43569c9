/*
 * Reports calls to `uvm_config_db::get` whose return value is neither assigned nor used in an
 * expression. All of the detection is done by `AbstractUsedFunctionReturnValueCheck`. This class
 * only names the target method and shows the `skipCallsCastedToVoid` option to users.
 */
package ro.evvono.vlogdt.linter.guidelines;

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
import ro.evvono.vlogdt.linter.svtb.AbstractUsedFunctionReturnValueCheck;

/**
 * Check 4.21.
 *
 * See {@link #Check_4_21(OVMProject, OVMComplianceCategory)}
 *
 */
@CheckVersion("16.1.31")
@CheckID("XVM.4.21")
@CheckName("XVM.4.21")
@CheckLabel(labels = {
	RuleLabel.METHOD, RuleLabel.CONFIG_DB, RuleLabel.RETURN,
	RuleLabel.VERIFICATION
})
@CheckTitle("Caller shall always check the return value of 'uvm_config_db::get()'")
@CheckDescription("Return value of 'uvm_config_db::get()' must be checked.\n\n"
	+ "Implementation Notes:\n"
	+ "This rule checks only that the return value is assigned to a variable or used in an expression.\n\n"
	+ "Check supports pre-waiving.")
@CheckParameterOverride(name = "skipCallsCastedToVoid",
	description = "When true, uvm_config_db::get calls casted to void are not checked.",
	isVisible = true)
public class Check_4_21 extends AbstractUsedFunctionReturnValueCheck {

	public Check_4_21(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	/**
	 * Main method of the Check_4_21.
	 * Iterates through calls of 'uvm_config_db::get' and checks their return values.
	 */
	@Override
	public void runCheck() {
		// When the project's library kind equals 1, the check produces no hits at all.
		if(project.getLibraryKind() == 1) {
			return;
		}
		// The method is given by its full name, so only `get` on `uvm_pkg::uvm_config_db` is
		// examined. The `false` flag is passed to the base class as is.
		checkUnusedReturnValues("uvm_pkg::uvm_config_db.get", false);
	}
}
