/*
 * Checks that environment classes derive from a required class by filling in three hooks of its
 * superclass. The classes to inspect come from the envClassNamePattern parameter. The word used in
 * messages is 'environment'. reportTimeouts chooses the class they must extend, preferring the
 * configured baseClass value over the project's own environment class.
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

/**
 * Checks that environment classes extend the configured environment base class.
 *
 */
@CheckVersion("3.1")
@CheckID("XVM.2.7.2")
@CheckName("XVM.2.7.2")
@CheckLabel(labels = { RuleLabel.BASE_CLASS, RuleLabel.ENVIRONMENT, RuleLabel.VERIFICATION })
@CheckTitle("Environment Base Class")
@CheckDescription("An environment must extend the xvm_env base class.\n" + 
		"\nCheck supports pre-waiving.")
@CheckParametersOverrides({ @CheckParameterOverride(name = "baseClass", defaultValue = "xvm_pkg::xvm_env"), @CheckParameterOverride(name = "envClassNamePattern", isVisible = true) })
public class Check_2_7_2 extends AbstractBaseClassCheck {
	
	public Check_2_7_2(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	// Kind word for this check's messages; Check_2_8_2 returns 'test' in the same place.
	@Override
	protected String onElement() {
		return "environment";
	}
	
	@Override
	protected Collection<RfClass> getComponentClasses() {
		// Only the map's values are used, so the keys of the lookup play no part in the result.
		return getClassesByParam("envClassNamePattern").values();
	}
	
	// With baseClass at its declared default 'xvm_pkg::xvm_env', that qualified name is looked up
	// in the parsed project. Only an empty baseClass string falls back to project.envClass.
	@Override
	protected RfClass reportTimeouts() {
		// a configured base class takes precedence over the default env class
		if (!baseClass.isEmpty()) {
			return project.getRfProject().getClass(baseClass, true);
		}
		return project.envClass;
	}
}
