/*
 * Checks that each class matched by testbenchClassNamePattern descends from a configurable base
 * env class. getBaseEnvClass resolves that base once, from the baseClass parameter when it is
 * non-empty and from project.envClass otherwise. If no base is found, runCheck stops before
 * raising any hit. Matched classes in waived files, and the base class itself, are skipped before
 * checkTimeout and the ancestry test run.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.Map.Entry;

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
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.svtb.AbstractNamePatternParametersCheck;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;

/**
 *
 * Note: Check supports pre-waiving.
 *
 */

@CheckVersion("3.1")
@CheckID("XVM45")
@CheckName("XVM45")
@CheckTitle("Testbench Inherits from xvm_env")
@CheckDescription("The class declaring the testbench is extended from xvm_env.\n\nCheck supports pre-waiving.")
@CheckLabel(labels = {RuleLabel.BASE_CLASS, RuleLabel.TESTBENCH, RuleLabel.ENVIRONMENT, RuleLabel.VERIFICATION})
@CheckParameterOverride(name = "testbenchClassNamePattern", isVisible = true)
public class CheckOVM45 extends AbstractNamePatternParametersCheck {

	// Full name of the required base class; the default names xvm_env inside xvm_pkg. An empty
	// value makes getBaseEnvClass fall back to the project's env class.
	@CheckParameter(type = CheckParameterType.STRING, defaultValue = "xvm_pkg::xvm_env",
			description = "Check if all testbenches inherit from 'baseClass'.",
			required = CheckParameterRequired.OPTIONAL, name = "baseClass")
	protected String baseClass;

	public CheckOVM45(OVMProject par, OVMComplianceCategory category) {
		super(par, category);
	}

	@Override
	public void runCheck() {

		if (getClassesByParam("testbenchClassNamePattern").isEmpty()) {
			return;
		}

		RfClass baseEnvClass = getBaseEnvClass();
		// Only an explicitly named base that cannot be found is a configuration error; with an
		// empty baseClass and no project env class the check ends with no message at all. Example:
		// baseClass left at its default while no such class was parsed gives "Class
		// 'xvm_pkg::xvm_env' not found!" and no hits.
		if (baseEnvClass == null) {
			if (!baseClass.isEmpty()) {
				addConfigError("Class '" + baseClass + "' not found!", false);
			}
			return;
		}

		// Check if testbench extends xvm_env
		for (Entry<String, RfClass> e : getClassesByParam("testbenchClassNamePattern").entrySet()) {

			// Check if the testbench file is waived
			if (isFileWaived(e.getValue().getFile())) {
				continue;
			}
			final RfClass anonymousExceptionCheckClass = e.getValue();
			// Do not raise for baseEnvClass
			if (anonymousExceptionCheckClass.equals(baseEnvClass)) {
				continue;
			}

			// Reached only for classes that passed the waiver and base-class filters, so skipped
			// entries do not call checkTimeout.
			checkTimeout();
			// Report testbenches that do not extend the base env class
			if (!LintUtils.hasAncestor(e.getValue(), baseEnvClass)) {
				addHit(e.getValue(), "'" + e.getValue().getName() + "' does not extend '" + baseEnvClass.getName() + "'");
			}
		}
	}

	protected RfClass getBaseEnvClass() {
		if (!baseClass.isEmpty()) {
			return project.getRfProject().getClass(baseClass, true);
		} else {
			return project.envClass;
		}
	}

	// A class with no file is treated as not waived, so it is still checked.
	private boolean isFileWaived(RfFileDef file) {
		if (file == null) {
			return false;
		}

		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
	}

}
