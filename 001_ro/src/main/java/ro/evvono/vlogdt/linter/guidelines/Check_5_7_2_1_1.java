/*
 * Declares linter check XVM.5.7.2.1.1, which flags classes whose do_pack override does not call
 * super.do_pack. The class adds no logic of its own: the search comes from Check_SVTB_7_14_0, and
 * the annotations supply its identity, labels, title, description and parameter values.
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
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_14_0;

/**
 *
 * 5.7.2.1.1 - Classes that override the do_pack method, should call the super
 * class do_pack method.
 *
 *            super.do_pack( packer );
 *
 */
@CheckVersion("3.1")
@CheckID("XVM.5.7.2.1.1")
@CheckName("XVM.5.7.2.1.1")
@CheckLabel(labels = { RuleLabel.PACK_UNPACK, RuleLabel.SUPER, RuleLabel.METHOD, RuleLabel.CLASS,
		RuleLabel.VERIFICATION })
@CheckTitle("Must call super class do_pack")
@CheckDescription("Classes that override the do_pack method, should call the super class do_pack method:\n\n"
		+ "super.do_pack( packer );\n\n" + "Check supports pre-waiving.")
@CheckParametersOverrides({
	// Every parameter here is hidden from users. The base class is set to uvm_pkg::uvm_object, the
	// method to do_pack, and ignoreMissingBaseClass defaults to true. The two skip parameters get
	// no new default.
	@CheckParameterOverride(name = "baseClass", defaultValue = "uvm_pkg::uvm_object", isVisible = false),
	@CheckParameterOverride(name = "methodName", defaultValue = "do_pack", isVisible = false),
	@CheckParameterOverride(name = "skipBaseClasses", isVisible = false),
	@CheckParameterOverride(name = "skipChildrenOfClassesDefinedInPackages", isVisible = false),
	@CheckParameterOverride(name = "ignoreMissingBaseClass", defaultValue="true", isVisible = false)
})
public class Check_5_7_2_1_1 extends Check_SVTB_7_14_0 {

	// Hands the project and compliance category to the parent unchanged.
	public Check_5_7_2_1_1(OVMProject oVMProject, OVMComplianceCategory rule) {
		super(oVMProject, rule);
	}
}
