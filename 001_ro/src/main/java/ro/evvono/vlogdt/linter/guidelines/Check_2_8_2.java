/*
 * Checks that test classes derive from a required class by supplying three hooks of its
 * superclass. It gives the word 'test' for messages, the classes matched by the
 * testClassNamePattern parameter, and the class they must extend. That class is the one named by
 * baseClass, 'xvm_pkg::xvm_test' by default, or project.testClass when baseClass is empty.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.Collection;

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
import ro.evvono.vlogdt.model.reflection.RfClass;

@CheckVersion("3.1")
@CheckID("XVM.2.8.2")
@CheckName("XVM.2.8.2")
@CheckLabel(labels = { RuleLabel.BASE_CLASS, RuleLabel.TEST, RuleLabel.VERIFICATION })
@CheckTitle("Testcase Base Class")
@CheckDescription("A testcase must extend the xvm_test base class.\n"
		+ "\nCheck supports pre-waiving.")
@CheckParametersOverrides({ @CheckParameterOverride(name = "baseClass", defaultValue = "xvm_pkg::xvm_test"), @CheckParameterOverride(name = "testClassNamePattern", isVisible = true) })
public class Check_2_8_2 extends AbstractBaseClassCheck {
	
	public Check_2_8_2(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	@Override
	protected String onElement() {
		return "test";
	}
	
	@Override
	protected Collection<RfClass> getComponentClasses() {
		// Values of the map built from the testClassNamePattern parameter, which the annotation
		// above makes visible.
		return getClassesByParam("testClassNamePattern").values();
	}
	
	// An empty baseClass string is the only case that falls back to project.testClass. Any other
	// value goes through the project lookup, even one that names no class.
	@Override
	protected RfClass reportTimeouts() {
		// a configured base class takes precedence over the default test class
		if (!baseClass.isEmpty()) {
			return project.getRfProject().getClass(baseClass, true);
		}
		return project.testClass;
	}
}
