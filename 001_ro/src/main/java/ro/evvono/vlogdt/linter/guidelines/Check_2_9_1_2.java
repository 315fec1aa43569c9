/*
 * Requires each class matched by the coverageCollectorClassNamePattern parameter to extend a
 * configurable base class, which defaults to xvm_pkg::xvm_component. This subclass supplies the
 * element label, the candidate classes and the required base.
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
@CheckID("XVM.2.9.1.2")
@CheckName("XVM.2.9.1.2")
@CheckLabel(labels = {RuleLabel.BASE_CLASS, RuleLabel.COVERAGE, RuleLabel.COMPONENT, RuleLabel.VERIFICATION })
@CheckTitle("Coverage Collector Base Class")
@CheckDescription("A coverage collector must extend the xvm_component base class." +
		"\n\n" +
		"Check supports pre-waiving." )
@CheckParametersOverrides ({
	@CheckParameterOverride(name = "baseClass", defaultValue = "xvm_pkg::xvm_component"),
	@CheckParameterOverride(name = "coverageCollectorClassNamePattern", isVisible = true)
})
public class Check_2_9_1_2 extends AbstractBaseClassCheck {

	public Check_2_9_1_2 (OVMProject project, OVMComplianceCategory category) {
		super (project, category);
	}

	@Override
	protected String onElement() {
		// This label names the kind of element being checked.
		return "coverage collector";
	}

	@Override
	protected Collection<RfClass> getComponentClasses() {
		// Candidates are the values of the class map looked up from the pattern parameter. Its
		// keys are not used here.
		return getClassesByParam("coverageCollectorClassNamePattern").values();
	}

	@Override
	protected RfClass reportTimeouts() {
		// A non-empty baseClass parameter is resolved by its full name, for example the default
		// xvm_pkg::xvm_component. An empty value falls back to the project's componentClass.
		if ( !baseClass.isEmpty() )
			return project.getRfProject().
				getClass(baseClass, true);

		return project.componentClass;
	}
}
