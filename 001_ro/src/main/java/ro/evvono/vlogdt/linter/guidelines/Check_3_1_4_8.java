/*
 * Requires sequence item classes to override convert2string without adding any code of its own.
 * All of its behavior comes from AbstractOverrideMethodFromParentClassCheck, configured through
 * three hidden parameter overrides. The parent receives convert2string as methodName, the xvm_pkg
 * sequence item class as baseClass, and the xvm_pkg sequence class as skipBaseClasses.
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
 * Check guideline XVM.3.1.4.8
 */
//@formatter:off
@CheckVersion("20.1.27")
@CheckID("XVM.3.1.4.8")
@CheckName("XVM.3.1.4.8")
@CheckLabel( labels = {RuleLabel.UVM_SEQUENCE, RuleLabel.SEQUENCE_ITEM, RuleLabel.OVERRIDE, RuleLabel.METHOD, RuleLabel.VERIFICATION} )
@CheckTitle( "Sequence items must override convert2string" )
@CheckDescription ("All classes that inherit from xvm_sequence_item must override convert2string.\n"
		+ "The convert2string() method is user defined and formatted, and consumes less simulation processing time "
		+ "and typically far fewer printed lines of code than the standard print() method\n"
		+ "\nCheck supports pre-waiving.")
@CheckParametersOverrides ({
		// All three overrides are hidden with isVisible = false, so their defaults act as the
		// fixed settings of this guideline.
		@CheckParameterOverride(name = "methodName", defaultValue = "convert2string", isVisible = false),
		@CheckParameterOverride(name = "baseClass", defaultValue = "xvm_pkg::xvm_sequence_item", isVisible = false),
		@CheckParameterOverride(name = "skipBaseClasses", defaultValue = "xvm_pkg::xvm_sequence", isVisible = false)
})
//@formatter:on
public class Check_3_1_4_8 extends AbstractOverrideMethodFromParentClassCheck {

	// The constructor only forwards the project and compliance category, and no runCheck is
	// overridden here.
	public Check_3_1_4_8(OVMProject project, OVMComplianceCategory compCat) {
		super(project, compCat);
	}

}
