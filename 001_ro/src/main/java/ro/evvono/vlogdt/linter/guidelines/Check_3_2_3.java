/*
 * Declares a lint rule requiring classes derived from xvm_pkg::xvm_sequence_item to override
 * do_print. The class adds no logic of its own: it inherits its checking from
 * AbstractOverrideMethodFromParentClassCheck and supplies only metadata and fixed parameter
 * defaults through annotations.
 */
package ro.evvono.vlogdt.linter.guidelines;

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

/**
 * The version, ID, name, labels, title and description annotations describe the rule; they do not
 * configure how it checks.
 */
@CheckVersion("3.1")
@CheckID("XVM.3.2.3")
@CheckName("XVM.3.2.3")
@CheckLabel(labels = {RuleLabel.UVM_SEQUENCE,RuleLabel.SEQUENCE_ITEM,RuleLabel.METHOD, RuleLabel.OVERRIDE,RuleLabel.VERIFICATION})
@CheckTitle("Sequence items must implement do_print")
@CheckDescription("All classes that inherit from xvm_sequence_item must override do_print.\n"
+"\n"
+"Check supports pre-waiving.")
@CheckParametersOverrides({
	// The three parameters are hidden, so these defaults fix the method name, the base class and
	// xvm_pkg::xvm_sequence as the base class to skip.
	@CheckParameterOverride(name = "methodName", defaultValue ="do_print", isVisible = false),
	@CheckParameterOverride(name = "baseClass", defaultValue ="xvm_pkg::xvm_sequence_item", isVisible = false),
	@CheckParameterOverride(name = "skipBaseClasses", defaultValue ="xvm_pkg::xvm_sequence", isVisible = false)
})
public class Check_3_2_3 extends AbstractOverrideMethodFromParentClassCheck{

	// Only passes the project and compliance category to the parent.
	public Check_3_2_3(OVMProject ovmProject, OVMComplianceCategory category) {
		super(ovmProject, category);
	}

}
