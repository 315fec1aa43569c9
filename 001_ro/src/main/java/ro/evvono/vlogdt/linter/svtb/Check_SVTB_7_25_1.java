/*
 * Declares rule SVTB.7.25.1 through annotations alone. Every step of the check comes from
 * AbstractOverrideMethodFromParentClassCheck, and the description's example shows child1 reported
 * for lacking foo while child2 passes.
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

/**
 * Requires classes derived from the configured base class to override every listed method; it
 * keeps the parent check's default for checkMissingMethods, unlike the forbidding variant.
 */
@CheckVersion("20.1.2")
@CheckID("SVTB.7.25.1")
@CheckName("SVTB.7.25.1")
@CheckLabel(labels = { RuleLabel.CLASS, RuleLabel.OVERRIDE, RuleLabel.METHOD, RuleLabel.VERIFICATION })
@CheckTitle("Override specified methods from parent class")
@CheckDescription("All classes that inherit from <baseClass> must override <methodName>.\n\n"
	+ "Examples for baseClass='parent' and methodName='foo':\n\n"
	+ "class parent;\n"
	+ "\tvirtual function void foo(); endfunction\n"
	+ "\tvirtual function void bar(); endfunction\n"
	+ "endclass\n\n"
	+ "class child1 extends parent; // not allowed\n"
	+ "\tvirtual function void bar(); endfunction\n"
	+ "endclass\n"
	+ "class child2 extends parent; // allowed\n"
	+ "\tvirtual function void foo(); endfunction\n"
	+ "endclass\n\n"
	+ "Check supports pre-waiving."
)
@CheckParameterOverride(name="methodName", description="Comma separated list of methods that should be overridden.")
public class Check_SVTB_7_25_1 extends AbstractOverrideMethodFromParentClassCheck {

	// Forwards the project and category to the base unchanged. No parameters are read here, so the
	// handling of the configured base class and method names comes entirely from the base check.
	public Check_SVTB_7_25_1(OVMProject project, OVMComplianceCategory ovmComplianceCategory) {
		super(project, ovmComplianceCategory);
	}
	
}
