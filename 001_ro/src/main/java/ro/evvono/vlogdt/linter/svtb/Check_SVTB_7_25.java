/*
 * Declares rule SVTB.7.25, which forbids classes derived from the configured base class from
 * overriding the listed methods. All traversal and reporting are inherited from
 * AbstractOverrideMethodFromParentClassCheck; this class only forwards its constructor arguments
 * and fixes checkMissingMethods.
 */
package ro.evvono.vlogdt.linter.svtb;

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

@CheckVersion("16.1.16")
@CheckID("SVTB.7.25")
@CheckName("SVTB.7.25")
@CheckLabel(labels = { RuleLabel.CLASS, RuleLabel.OVERRIDE, RuleLabel.METHOD, RuleLabel.VERIFICATION })
@CheckTitle("Do not override specified methods from parent class")
@CheckDescription("All classes that inherit from <baseClass> must not override <methodName>.\n\n"
	+ "Examples for baseClass='parent' and methodName='foo':\n\n"
	+ "class parent;\n"
	+ "\tvirtual function void foo(); endfunction\n"
	+ "\tvirtual function void bar(); endfunction\n"
	+ "endclass\n\n"
	+ "class child extends parent;\n"
	+ "\tvirtual function void foo(); endfunction // not allowed\n"
	+ "\tvirtual function void bar(); endfunction // allowed\n"
	+ "endclass\n\n"
	+ "Check supports pre-waiving."
)
@CheckParameterOverride(name="methodName", description="Comma separated list of methods that should be overridden.")
public class Check_SVTB_7_25 extends AbstractOverrideMethodFromParentClassCheck {

	public Check_SVTB_7_25(OVMProject project, OVMComplianceCategory ovmComplianceCategory) {
		super(project, ovmComplianceCategory);
	}
	
	// Always returns false. SVTB.7.25.1 extends the same base with the inherited default and
	// requires the override, so this flag is the only code that separates the forbidding rule from
	// the requiring one.
	@Override
	public boolean checkMissingMethods() {
		return false;
	}
}
