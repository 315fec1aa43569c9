/*
 * Declares linter check XVM.5.7.2.2.1, which flags classes whose do_unpack override does not call
 * super.do_unpack. It mirrors the do_pack check and adds no logic. The inherited Check_SVTB_7_14_0
 * does the work, with its identity and settings given by the annotations.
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
 * 5.7.2.2.1 - Classes that override the do_unpack method, should call the super
 * class do_unpack method.
 *
 *             super.do_unpack( packer );
 *
 */
@CheckVersion("3.1")
@CheckID("XVM.5.7.2.2.1")
@CheckName("XVM.5.7.2.2.1")
@CheckLabel(labels = { RuleLabel.PACK_UNPACK, RuleLabel.SUPER, RuleLabel.METHOD, RuleLabel.CLASS,
		RuleLabel.VERIFICATION })
@CheckTitle("Must call super class do_unpack")
@CheckDescription("Classes that override the do_unpack method, should call the super class do_unpack method:\n\n"
		+ "super.do_unpack( packer );\n\n" + "Check supports pre-waiving.")
@CheckParametersOverrides({
	// All five parameters are hidden from users. uvm_pkg::uvm_object is the base class and
	// do_unpack the method name, and ignoreMissingBaseClass defaults to true. skipBaseClasses and
	// skipChildrenOfClassesDefinedInPackages are only hidden and keep the parent's defaults.
	@CheckParameterOverride(name = "baseClass", defaultValue = "uvm_pkg::uvm_object", isVisible = false),
	@CheckParameterOverride(name = "methodName", defaultValue = "do_unpack", isVisible = false),
	@CheckParameterOverride(name = "skipBaseClasses", isVisible = false),
	@CheckParameterOverride(name = "skipChildrenOfClassesDefinedInPackages", isVisible = false),
	@CheckParameterOverride(name = "ignoreMissingBaseClass", defaultValue="true", isVisible = false)
})
public class Check_5_7_2_2_1 extends Check_SVTB_7_14_0 {

	// Passes the project and compliance category straight to the parent constructor and sets no
	// state of its own.
	public Check_5_7_2_2_1(OVMProject oVMProject, OVMComplianceCategory rule) {
		super(oVMProject, rule);
	}
}
