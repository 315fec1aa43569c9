/*
 * Checks that classes matched by each configured name pattern extend the project's matching
 * component base class. runCheck reads seven pattern parameters through getClassesByParam. When at
 * least one of them yields a class, it passes each map, together with the matching base class held
 * on the project, to checkExtends. checkExtends records a hit for every matched class that lacks
 * that ancestor.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.Map;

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
import ro.evvono.vlogdt.linter.svtb.AbstractNamePatternParametersCheck;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;

@CheckVersion("3.1")
@CheckID("XVM9")
@CheckName("XVM9")
@CheckLabel(labels = { RuleLabel.COMPONENT, RuleLabel.BASE_CLASS, RuleLabel.OVERRIDE, RuleLabel.VERIFICATION })
@CheckTitle("Base Class")
@CheckDescription("All components implemented must be extended from the corresponding base class or a " +
		"derivate of it, for example the monitor must be extended from xvm_monitor or its derivative.")
@CheckParametersOverrides({
		// Each override makes one inherited name pattern parameter visible for this check.
		@CheckParameterOverride(name = "testClassNamePattern", isVisible = true),
		@CheckParameterOverride(name = "envClassNamePattern", isVisible = true),
		@CheckParameterOverride(name = "agentClassNamePattern", isVisible = true),
		@CheckParameterOverride(name = "monitorClassNamePattern", isVisible = true),
		@CheckParameterOverride(name = "driverClassNamePattern", isVisible = true),
		@CheckParameterOverride(name = "sequencerClassNamePattern", isVisible = true),
		@CheckParameterOverride(name = "scoreboardClassNamePattern", isVisible = true)  })
public class CheckOVM9 extends AbstractNamePatternParametersCheck {

	public CheckOVM9(OVMProject project, OVMComplianceCategory complianceCategory) {
		super(project, complianceCategory);
	}

	@Override
	public void runCheck() {
		// Any non-empty map enables the block, and when all seven are empty nothing is reported;
		// getClassesByParam is called again for each pattern below rather than reusing this
		// result.
		if (!(getClassesByParam("testClassNamePattern").isEmpty()
				&& getClassesByParam("envClassNamePattern").isEmpty()
				&& getClassesByParam("agentClassNamePattern").isEmpty()
				&& getClassesByParam("monitorClassNamePattern").isEmpty()
				&& getClassesByParam("driverClassNamePattern").isEmpty()
				&& getClassesByParam("sequencerClassNamePattern").isEmpty()
				&& getClassesByParam("scoreboardClassNamePattern").isEmpty())) {
			// Each pattern is paired with one project base class, e.g. classes matched by
			// monitorClassNamePattern must have project.monitorClass as an ancestor.
			checkExtends(getClassesByParam("testClassNamePattern"), project.testClass);
			checkExtends(getClassesByParam("envClassNamePattern"), project.envClass);
			checkExtends(getClassesByParam("agentClassNamePattern"), project.agentClass);
			checkExtends(getClassesByParam("monitorClassNamePattern"), project.monitorClass);
			checkExtends(getClassesByParam("driverClassNamePattern"), project.driverClass);
			checkExtends(getClassesByParam("sequencerClassNamePattern"), project.sequencerClass);
			checkExtends(getClassesByParam("scoreboardClassNamePattern"), project.scoreboardClass);
		}

	}

	// Matches go to reportHit and mismatches to addHit; only mismatches become hits.
	private void checkExtends(Map<String, RfClass> rfClasses, RfClass extending) {
		// A base class the project did not resolve leaves its pattern unchecked and produces no
		// hits.
		if (extending == null) {
			return;
		}
		checkTimeout();
		for ( RfClass element : rfClasses.values() ) {
			// Each matched class is tested on its own, so one pattern can yield several hits, one
			// for each class lacking the base.
			boolean extendsVal = LintUtils.hasAncestor(element, extending);
			if (extendsVal) {
				reportHit(element, "'" + element.getName() + "' extends '" + extending.getName() + "'");
			} else {
				addHit(element, "'" + element.getName() + "' does not extend '" + extending.getName() + "'");
			}
		}
	}

}
