/*
 * Declares no fields or methods of its own. The constructor only forwards its arguments, so all
 * checking and reporting come from Check_SVTB_7_34. The annotations fix baseClass and
 * skipBaseClasses to empty, elementKind to covergroup and checkCovergroupInstantiation to false,
 * and hide all four from users. Changing what this rule flags therefore means editing those
 * override values or the superclass.
 */
package ro.evvono.vlogdt.linter.rules;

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
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_34;

/*
 *	Reuses the SVTB_7_34 check with its parameters fixed and hidden,
 *	so that it flags covergroups declared in classes.
 */

@CheckVersion("21.1.45")
@CheckID("R.1072")
@CheckName("R.1072")
@CheckLabel(labels = { RuleLabel.FUNCTIONAL_COVERAGE,
							RuleLabel.COVERGROUP,
							RuleLabel.CLASS,
							RuleLabel.VERIFICATION })
@CheckTitle("Do not declare embedded covergroups")
@CheckDescription("This check flags covergroups declared in classes. "
					+ "Declaring covergoups in classes makes multiple instantiation of covergroups impossible.\n"
					+ "Covergroups should be declared in packages.\n"
					+ "\nCheck supports pre-waiving.")
@CheckParametersOverrides(value= {
		@CheckParameterOverride(name = "baseClass", defaultValue="", isVisible = false),
		@CheckParameterOverride(name = "elementKind", defaultValue="covergroup", isVisible = false),
		@CheckParameterOverride(name = "skipBaseClasses", defaultValue="", isVisible = false),
		@CheckParameterOverride(name = "checkCovergroupInstantiation", defaultValue="false", isVisible = false)
})
public class Check_R_1072 extends Check_SVTB_7_34{

	// Passes project and category straight to the superclass and adds no setup of its own.
	public Check_R_1072(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

}
