/*
 * Checks that the build-phase method calls the superclass build phase, reusing the logic inherited
 * from Check_SVTB_7_14_0. The inherited parameters are hidden, and runCheck fills in the method
 * name and base class from the project before delegating.
 */
package ro.evvono.vlogdt.linter.standard.checks;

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
 * Check OVM58
 * Mandatory super.build phase call.
 * The build phase method must call super.build phase.
 * Check supports pre-waiving.
 *
 *
 */
@CheckVersion("3.1")
@CheckID("XVM58")
@CheckName("XVM58")
@CheckLabel(labels = { RuleLabel.BUILD_PHASE, RuleLabel.SUPER,
		RuleLabel.METHOD, RuleLabel.VERIFICATION })
@CheckTitle("Mandatory super.build phase call")
@CheckDescription("The build phase method must call super.build phase."
		+ "\n\nCheck supports pre-waiving.")
@CheckParametersOverrides({
		// These inherited parameters are hidden from users with empty or false defaults; baseClass
		// and methodName are set in runCheck instead.
		@CheckParameterOverride(name="baseClass", defaultValue="", isVisible=false),
		@CheckParameterOverride(name="methodName", defaultValue="", isVisible=false),
		@CheckParameterOverride(name="skipBaseClasses", defaultValue="", isVisible=false),
		@CheckParameterOverride(name="skipChildrenOfClassesDefinedInPackages", defaultValue="", isVisible=false),
		@CheckParameterOverride(name="ignoreMissingBaseClass", defaultValue="false", isVisible=false)
})
public class CheckOVM58 extends Check_SVTB_7_14_0 {

	public CheckOVM58(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// Both fields must be set before super.runCheck, which uses them.
		methodName = project.getBuildPhaseMethodName();
		// Library kind 1 maps to the OVM component base and 2 to the UVM one; any other value
		// leaves baseClass as it already was.
		if (project.getLibraryKind() == 1) {
			baseClass = "ovm_pkg::ovm_component";
		} else if (project.getLibraryKind() == 2) {
			baseClass = "uvm_pkg::uvm_component";
		}
		super.runCheck();
	}
}
