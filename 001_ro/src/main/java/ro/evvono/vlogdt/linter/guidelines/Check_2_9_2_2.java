/*
 * Requires each class matched by the scoreboardClassNamePattern parameter to extend a configurable
 * base class, which defaults to xvm_pkg::xvm_scoreboard. This subclass supplies the element label,
 * the candidate classes and the required base.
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
@CheckID("XVM.2.9.2.2")
@CheckName("XVM.2.9.2.2")
@CheckLabel(labels = {RuleLabel.BASE_CLASS, RuleLabel.SCOREBOARD, RuleLabel.VERIFICATION })
@CheckTitle("Scoreboard Base Class")
@CheckDescription("A scoreboard must extend the xvm_scoreboard base class." +
		"\n\n" +
		"Check supports pre-waiving." )
@CheckParametersOverrides ({
	@CheckParameterOverride(name = "baseClass", defaultValue = "xvm_pkg::xvm_scoreboard"),
	@CheckParameterOverride(name = "scoreboardClassNamePattern", isVisible = true)
})
public class Check_2_9_2_2 extends AbstractBaseClassCheck {

	public Check_2_9_2_2 (OVMProject project, OVMComplianceCategory category) {
		super (project, category);
	}

	@Override
	protected String onElement() {
		return "scoreboard";
	}

	@Override
	protected Collection<RfClass> getComponentClasses() {
		// Only the map values, which are the classes, are candidates.
		return getClassesByParam("scoreboardClassNamePattern").values();
	}

	@Override
	protected RfClass reportTimeouts() {
		// A non-empty baseClass is looked up by its full name. An empty one falls back to the
		// project's scoreboardClass, not the componentClass used by the coverage collector check.
		if ( !baseClass.isEmpty() )
			return project.getRfProject().
				getClass(baseClass, true);

		return project.scoreboardClass;
	}
}
