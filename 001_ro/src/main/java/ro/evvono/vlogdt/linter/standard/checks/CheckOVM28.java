/*
 * Verifies that agents create their driver and sequencer components, reusing the creation checks
 * inherited from CheckOVM51 rather than defining its own traversal. The annotations register the
 * rule's identity, labels and description, and re-declare two inherited parameters:
 * allowInstantiationByActiveFieldChecking is made visible with a description specific to this
 * rule, while testbenchClassNamePattern is hidden. runCheck resets the inherited set of recorded
 * create calls. It then runs the inherited component check twice over all agent classes, first for
 * sequencers and then for drivers.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.HashSet;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParametersOverrides;
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;

@CheckVersion("3.1")
@CheckID("XVM28")
@CheckName("XVM28")
@CheckLabel(labels = { RuleLabel.ARCHITECTURE, RuleLabel.DRIVER, RuleLabel.SEQUENCER, RuleLabel.CLASS_INSTANTIATION,
		RuleLabel.AGENT, RuleLabel.CONDITIONAL, RuleLabel.VERIFICATION })
@CheckTitle("Conditional Driver and Sequencer Instantiation in Agent")
@CheckDescription("In every agent check the existence of conditional code using a variable of type xvm_active_passive_enum, "
		+ "and verify the correct component creation/instantiation for driver and sequencer only if the configuration is active.\n\n"
		+ "Note: Properly instantiated means that they should be created using class_name::type_id::create() method inside the build phase function. "
		+ "Please see the example in rule XVM51.\n\n"
		+ "Related checks: ARAD, ARAI, ARMI, ARDI, ARSI, ARAS, XVM51, XVM52, XVM60.\n\n"
		+ "Implementation details:\n" + "For each agent (skips virtual agents):\n"
		+ "For each driver or sequencer field (excluding inheritance, skips fields of virtual type):\n"
		+ "1) Checks that there are create() calls inside the build phase function. The create() calls are field_type::type_id::create(). "
		+ "Other types that inherit from field_type may be used.\n" + "For each create() call:\n"
		+ "2) Checks that the call is assigned to the field.\n"
		+ "3) Checks that the call is guarded by an \"if(get_is_active())\" or \"if(get_is_active() == XVM_ACTIVE)\" "
		+ "or \"if(XVM_ACTIVE == get_is_active())\" or \"if(<expr of active_passive_enum type>)\"\n\n"
		+ "Unlike ARDI and ARSI, this rule checks that each agent properly instantiates a driver and a sequencer. You should use all of them to be on the safe side, "
		+ "even if there is some redundancy.")
@CheckParametersOverrides({
		// Each override changes only the description and visibility of the named parameter; no
		// type or default value is given here.
		@CheckParameterOverride(name = "allowInstantiationByActiveFieldChecking", description = "When true, a connection can be established if it is guarded by conditional code that checks if a field is of type xvm_active_passive_enum", isVisible = true),
		@CheckParameterOverride(name = "testbenchClassNamePattern", isVisible = false) })
@CheckReapplyDisable
public class CheckOVM28 extends CheckOVM51 {

	public CheckOVM28(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// A fresh set on each run keeps create calls recorded by an earlier run from being matched
		// again in this one. Both checkComponents calls below share it.
		createCalls = new HashSet<>();
		// Sequencers are checked before drivers. The string names the component kind and is passed
		// to the inherited check along with the project's collected sequencer classes and its base
		// sequencer class.
		checkComponents(project.agentClasses, project.sequencerClasses, project.sequencerClass, "sequencer");
		checkComponents(project.agentClasses, project.driverClasses, project.driverClass, "driver");
	}

	// Returns true unconditionally, replacing whatever per-element decision the inherited check
	// would otherwise make.
	@Override
	protected boolean onElement() {
		return true;
	}
}
