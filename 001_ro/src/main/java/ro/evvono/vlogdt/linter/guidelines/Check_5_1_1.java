/*
 * Reports direct calls to the display, monitor, strobe and write system tasks made from class
 * code. It reuses the banned-call machinery of Check_SVTB_29_1_0, with that class's parameters
 * fixed and hidden. runCheck sets the class-filter switches, then passes each function and task
 * from getAllFunctionsAndTasks to checkElement. isInBannedScope excuses calls outside any class
 * and, when skipCallsInStaticMethods is set, calls inside static methods.
 */
package ro.evvono.vlogdt.linter.guidelines;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckParametersOverrides;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_29_1_0;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfProject;

@CheckVersion("3.1")
@CheckID("XVM.5.1.1")
@CheckName(value = "XVM.5.1.1")
@CheckLabel(labels = {RuleLabel.MESSAGING, RuleLabel.METHOD, RuleLabel.REPORTING_MACRO, RuleLabel.VERIFICATION})
@CheckTitle("Use Methodology Methods or Macros for Logging")
@CheckDescription(""
		+ "All console logging / messaging must use only the methodology reporting methods or macros.\n"
		+ "Directly using display / monitor / strobe / etc. is not allowed.\n"
		+ "\n"
		+ "Implementation Notes:"
		+ "\n"
		+ "This rule verifies that the following are not called:\n"
		+ "- $display, $displayb, $displayh, displayo\n"
		+ "- $monitor, $monitorb, $monitorh, $monitoro\n"
		+ "- $strobe, $strobeb, $strobeh, $strobeo\n"
		+ "- $write, $writeb, $writeh, $writeo"
		+ "\n"
		+ "\n"
		+ "Check supports pre-waiving.")
@CheckParametersOverrides({

		// The banned list is fixed here and, like the other inherited parameters below, hidden
		// from users by isVisible = false.
		@CheckParameterOverride(name = "bannedMethods",
		defaultValue = "$display, $displayb, $displayh, $displayo, "
				+ "$monitor, $monitorb, $monitorh, $monitoro, "
				+ "$strobe, $strobeb, $strobeh, $strobeo, "
				+ "$write, $writeb, $writeh, $writeo",
		isVisible = false),
		@CheckParameterOverride(name = "bannedMethodsPatterns", isVisible = false),
		@CheckParameterOverride(name = "skipBaseClassPatterns", isVisible = false),
		@CheckParameterOverride(name = "skipClassPatterns", isVisible = false),
		@CheckParameterOverride(name = "checkBaseClassPatterns", isVisible = false),
		@CheckParameterOverride(name = "skipMacroNamePatterns", isVisible = false),
		@CheckParameterOverride(name = "bannedScopes", isVisible = false)
})
public class Check_5_1_1 extends Check_SVTB_29_1_0 {
	// Read by isInBannedScope; false by default, so calls in static methods are reported like any
	// other call.
	@CheckParameter(name = "skipCallsInStaticMethods", type = CheckParameterType.BOOLEAN, defaultValue = "false", description = "When true, banned method calls from static methods are skipped.", required = CheckParameterRequired.OPTIONAL)
	protected boolean skipCallsInStaticMethods;

	public Check_5_1_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		RfProject rfProject = project.getRfProject();
		if (rfProject == null) {
			return;
		}

		// Both inherited flags become true only when all three class pattern lists are empty, and
		// they are set before the loop so every checkElement call sees the same values.
		noClassFilters = skipBaseClassPatterns.isEmpty() && skipClassPatterns.isEmpty() && checkBaseClassPatterns.isEmpty();
		resolveFileScope = noClassFilters;

		RfFunction[] functions = rfProject.getAllFunctionsAndTasks();
		// A null or empty array ends the check with no hits.
		if (functions == null || functions.length <= 0) {
			return;
		}
		for (RfFunction rfFunction : functions) {
			checkElement(rfFunction);
		}
	}

	@Override
	public boolean isInBannedScope(IRfScopeElement scopeElement) {
		// A null scope is excused, the same as a call outside any class.
		if (scopeElement == null) {
			return true;
		}
		if (skipCallsInStaticMethods) {
			// The nearest enclosing function decides this case: a call inside a static helper
			// method is excused only while skipCallsInStaticMethods is true.
			RfFunction function = scopeElement.getEnclosingScope(RfFunction.class);
			if (function != null && function.isObjectStatic()) {
				return true;
			}
		}
		// Calls made outside of classes are skipped
		RfClass rfClass = scopeElement.getEnclosingScope(RfClass.class);
		// Any enclosing class found by getEnclosingScope makes the call reportable.
		if (rfClass != null) {
			return false;
		}
		return true;
	}

	@Override
	protected boolean onElement()/* overrides the one in Check_SVTB_29_1_0 */{
		// Always false here, whatever the base implementation returns.
		return false;
	}

}
