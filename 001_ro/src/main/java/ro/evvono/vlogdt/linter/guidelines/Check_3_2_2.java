/*
 * Declares lint rule XVM.3.2.2, the do_copy counterpart of XVM.3.2.1. Any class inheriting from
 * xvm_pkg::xvm_sequence_item must override do_copy. No checking logic lives here. The shared
 * override-method parent performs the check using the annotation overrides. Only the methodName
 * value, the ID, name, title, description and the order of labels differ from the do_compare rule.
 * The base class and skipped base classes are the same.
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

/** do_copy must be defined
 * <i>All classes that inherit from xvm_sequence_item must override do_copy.
 * Check supports pre-waiving.</i>
 * 
 *
 */
@CheckVersion("3.1")
@CheckID("XVM.3.2.2")
@CheckName("XVM.3.2.2")
@CheckLabel(labels = { RuleLabel.UVM_SEQUENCE, RuleLabel.SEQUENCE_ITEM, RuleLabel.METHOD, RuleLabel.OVERRIDE, RuleLabel.VERIFICATION })
@CheckTitle("Sequence items must implement do_copy")
@CheckDescription("All classes that inherit from xvm_sequence_item must override do_copy.\n\n"
		+ "Check supports pre-waiving.")
//overriden parameters
@CheckParametersOverrides(value = { 
		@CheckParameterOverride(name = "methodName", defaultValue = "do_copy", isVisible = false),
		@CheckParameterOverride(name = "baseClass", defaultValue = "xvm_pkg::xvm_sequence_item", isVisible = false),
		@CheckParameterOverride(name = "skipBaseClasses", defaultValue = "xvm_pkg::xvm_sequence", isVisible = false)
})
public class Check_3_2_2  extends AbstractOverrideMethodFromParentClassCheck{

	// Hands the project and the compliance category unchanged to the parent constructor and adds
	// no state of its own. Because of this, any change to how the rule runs belongs in the parent
	// class or in the parameter overrides above, not in this constructor. Keeping the signature
	// equal to Check_3_2_1 keeps both rules constructible through the same two arguments.
	public Check_3_2_2(OVMProject fOVMProject, OVMComplianceCategory category) {
		super(fOVMProject, category);
	}
}
