/*
 * Reports agent classes that do not extend the configured base class, which defaults to
 * xvm_pkg::xvm_agent. AbstractBaseClassCheck runs the comparison. This class supplies the message
 * label, selects the agents through the visible agentClassNamePattern parameter and resolves the
 * required base class.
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
 * An agent must extend the xvm_agent base class
 *
 *
 */
@CheckID("XVM.2.6.2")
@CheckName("XVM.2.6.2")
@CheckVersion("3.1")
@CheckTitle("Agent Base Class")
@CheckDescription("An agent must extend the xvm_agent base class.\n\nCheck supports pre-waiving.")
@CheckLabel(labels = {RuleLabel.BASE_CLASS,RuleLabel.AGENT,RuleLabel.VERIFICATION})
@CheckParametersOverrides({@CheckParameterOverride(name = "baseClass", defaultValue = "xvm_pkg::xvm_agent"),
       @CheckParameterOverride(name = "agentClassNamePattern", isVisible = true)})
public class Check_2_6_2 extends AbstractBaseClassCheck {

	public Check_2_6_2(OVMProject project, OVMComplianceCategory parentCategory) {
		super(project, parentCategory);
	}

	@Override
	protected String onElement() {
		return "agent";
	}

	@Override
	protected Collection<RfClass> getComponentClasses() {
		// Agents are chosen by the agentClassNamePattern parameter, not by the project's agent
		// map.
		return getClassesByParam("agentClassNamePattern").values();
	}

	@Override
	protected RfClass reportTimeouts() {

		if (!baseClass.isEmpty()) {
			return project.getRfProject().getClass(baseClass, true);
		}
		return project.agentClass;
	}

}
