/*
 * Configures the inherited SVTB.29.1.0 check through annotations instead of new logic. The
 * parameter overrides default the banned-method list to the three simulation-control tasks $stop,
 * $finish and $exit, and hide every other inherited parameter from the user. The class itself only
 * forwards its constructor and overrides one hook.
 */
package ro.evvono.vlogdt.linter.svtb;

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

// @formatter:off
@CheckVersion("3.1")
@CheckID("SVTB.29.1.1")
@CheckName("SVTB.29.1.1")
@CheckLabel(labels={RuleLabel.BANNED_API, RuleLabel.PREDEFINED_METHOD, RuleLabel.TASK})
@CheckTitle("Banned system simulation control task calls")
@CheckDescription(
		"Do not use $stop, $finish, $exit.\n" +
		"Program control is done by the methodology. For example:\n" +
		"- The logging class will stop the simulation in the event of a fatal error.\n" +
		"- The completion of the environment simulation steps will also stop the simulation.\n" +
		"\n" +
		"Examples:\n" +
		"module my_module;\n" +
		"	final begin\n" +
		"		$stop();   // not allowed\n" +
		"		$finish(); // not allowed\n" +
		"		$exit();   // not allowed\n" +
		"	end\n" +
		"endmodule\n" +
		"\n" +
		"Check supports pre-waiving."
		)
@CheckParametersOverrides(value= {
		@CheckParameterOverride(name="bannedMethodsPatterns", isVisible=false)
		,@CheckParameterOverride(name="skipBaseClassPatterns", isVisible=false)
		,@CheckParameterOverride(name="skipClassPatterns", isVisible=false)
		,@CheckParameterOverride(name="checkBaseClassPatterns", isVisible=false)
		,@CheckParameterOverride(name="skipMacroNamePatterns", isVisible=false)
		,@CheckParameterOverride(name="bannedScopes", isVisible=false)
		,@CheckParameterOverride(name="bannedMethods", isVisible=false, defaultValue="$stop, $finish, $exit", description="")
	})// @formatter:on
public class Check_SVTB_29_1_1 extends Check_SVTB_29_1_0 {

	// Passes the project and category straight to the parent; the banned list comes from the
	// annotation default, not from code here.
	public Check_SVTB_29_1_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	// Overrides the parent's per-element hook to return false unconditionally, whatever element is
	// passed; any effect of that value depends on how the parent uses it.
	@Override
	protected boolean onElement() {
		return false;
	}

}
