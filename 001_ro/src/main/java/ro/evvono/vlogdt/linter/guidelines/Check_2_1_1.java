/*
 * Reports components that do not inherit from a required base class. The components are the
 * classes matched by seven name-pattern parameters for tests, envs, agents, monitors, drivers,
 * sequencers and scoreboards, which the parent class resolves through getClassesByParam. runCheck
 * settles the base class once: the configured baseClass if one is set, otherwise a name built from
 * the project's library kind. Then checkClasses reports each matched class that is not a subclass
 * of it, skipping the base class itself and classes in waived files.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.Map;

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
import ro.evvono.vlogdt.linter.svtb.AbstractNamePatternParametersCheck;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;

@CheckVersion("3.1")
@CheckID("XVM.2.1.1")
@CheckName("XVM.2.1.1")
@CheckLabel(labels = { RuleLabel.BASE_CLASS, RuleLabel.COMPONENT, RuleLabel.VERIFICATION, RuleLabel.EXTEND })
@CheckTitle("All components must extend xvm_component")
@CheckDescription("All components must extend directly or indirectly from xvm_component.\n"
		+ "The components are: tests, envs, agents, monitors, drivers, sequencers, scoreboards.\n\n"
		+ "Check supports pre-waiving.")
@CheckParametersOverrides({
		// Makes the seven inherited pattern parameters visible for this check; runCheck reads each
		// of them by these exact names.
		@CheckParameterOverride(name = "testClassNamePattern", isVisible = true),
		@CheckParameterOverride(name = "envClassNamePattern", isVisible = true),
		@CheckParameterOverride(name = "agentClassNamePattern", isVisible = true),
		@CheckParameterOverride(name = "monitorClassNamePattern", isVisible = true),
		@CheckParameterOverride(name = "driverClassNamePattern", isVisible = true),
		@CheckParameterOverride(name = "sequencerClassNamePattern", isVisible = true),
		@CheckParameterOverride(name = "scoreboardClassNamePattern", isVisible = true)})
public class Check_2_1_1 extends AbstractNamePatternParametersCheck {
	private static final String PARAM_BASE_CLASS = "baseClass";
	// Defaults to "xvm_pkg::xvm_component"; an empty value falls back to the library-derived base
	// name.
	@CheckParameter(name = PARAM_BASE_CLASS, description = "Check if all components inherit from 'baseClass'.", type = CheckParameterType.STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "xvm_pkg::xvm_component")
	private String baseClassName;

	public Check_2_1_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@SuppressWarnings("resource")
	@Override
	public void runCheck() {
		// Fallback base name, used only when baseClassName is empty; otherwise it is replaced by
		// the name of the resolved class.
		String baseName = OVMUtils.buildBaseName(project.getLibraryKind(), "_component");

		RfClass rc = null;
		if (!baseClassName.isEmpty()) {
			// When the configured class cannot be resolved, a configuration error is added and no
			// component is checked, which avoids a hit on every component.
			rc = project.getRfProject().getClass(baseClassName, true);
			if (rc == null) {
				addConfigError("Class '" + baseClassName + "' not found!", false);
				return;
			}
			// Uses the resolved class's getName() as the base name for isSubClass and hit
			// messages, and keeps rc so the base class itself can be skipped.
			baseName = rc.getName();
		}

		// Each call checks the classes matched by one pattern, in the order tests, envs, agents,
		// monitors, drivers, sequencers, scoreboards.
		checkClasses(getClassesByParam("testClassNamePattern"), baseName, rc);
		checkClasses(getClassesByParam("envClassNamePattern"), baseName, rc);
		checkClasses(getClassesByParam("agentClassNamePattern"), baseName, rc);
		checkClasses(getClassesByParam("monitorClassNamePattern"), baseName, rc);
		checkClasses(getClassesByParam("driverClassNamePattern"), baseName, rc);
		checkClasses(getClassesByParam("sequencerClassNamePattern"), baseName, rc);
		checkClasses(getClassesByParam("scoreboardClassNamePattern"), baseName, rc);
	}

	// rc is null when baseClassName is empty, and the skip test below then never runs.
	private void checkClasses(Map<String, RfClass> comps, String baseName, RfClass rc) {
		for (RfClass comp : comps.values()) {
			// The configured base class can itself match a component pattern; it is skipped
			// because it does not extend itself.
			if (!baseClassName.isEmpty() && comp.equals(rc)) {
				continue;
			}
			// Runs before the waiver lookup, so the timeout is checked on every class that is not
			// skipped as the base class.
			checkTimeout();

			if (isFileWaived(comp.getFile())) {
				continue;
			}

			// With the default setting, a matched driver whose parent chain never reaches the
			// resolved xvm_component name gets the hit "'<name>' does not extend '<base>'!".
			if (!comp.isSubClass(baseName, true)) {
				addHit(comp, "'" + comp.getName() + "' does not extend '" + baseName + "'!");
			}
		}
	}

	private boolean isFileWaived(RfFileDef file) {
		// A class with no file is never treated as waived.
		if (file == null) {return false;}
		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
	}
}
