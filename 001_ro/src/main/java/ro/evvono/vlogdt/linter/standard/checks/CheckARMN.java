/*
 * Runs the monitor-instantiation rule through the same inherited checkProperlyInstantiation
 * routine used by the agent rule. It passes every monitor class with two allowed holder scopes,
 * environments and agents, and the project's base monitor class. There is no parameter for a test
 * scope, and nothing is done when the project has no monitor classes.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.LinkedHashSet;
import java.util.Set;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;

/**
 * Only the allowBaseClassInstantiation description is overridden here; its behaviour comes from
 * the base class.
 */
@CheckVersion("3.1")
@CheckID("ARMN")
@CheckName("ARMI")
@CheckLabel(labels = {
	RuleLabel.ARCHITECTURE, 
	RuleLabel.MONITOR, 
	RuleLabel.ENVIRONMENT, 
	RuleLabel.AGENT,
	RuleLabel.FACTORY_CREATE,
	RuleLabel.BUILD_PHASE,
	RuleLabel.VERIFICATION
})
@CheckTitle("Monitor Instantiation")
@CheckDescription("Verify that all monitors are properly instantiated in envs or agents.\n"
		+ "Properly instantiated means that they should be created using class_name::type_id::create() method inside the build phase. "
		+ "See the example in rule XVM51.\n"
		+ "\n"
		+ "Related checks: ARAD, ARAI, ARDI, ARSI, ARAS, XVM28, XVM46, XVM49, XVM51, XVM52, XVM60.\n"
		+ "\n"
		+ "Implementation details:\n"
		+ "For each monitor (skips virtual monitors):\n"
		+ "1) Checks that there is at least one create() call for the monitor. The create() call is \"monitor type\"::type_id::create().\n"
		+ "2) Checks that the create() call:\n"
		+ " - is inside an env or agent\n"
		+ " - is inside build phase\n"
		+ " - is assigned to a field\n"
		+ "\n"
		+ "Check supports pre-waiving.")
@CheckParameterOverride(
		name="allowBaseClassInstantiation", 
		description="When true, it passes if a parent monitor is properly instantiated.")
@CheckReapplyDisable
public class CheckARMN extends AbstractProperlyInstantiationCheck {

	/**
	 * Constructor
	 */
	public CheckARMN(OVMProject parent, OVMComplianceCategory category) {
		// Delegates to the base check, which supplies the project field read by runCheck.
		super(parent, category);
	}

	// Returns early on an empty monitor map, so no scopes are built and no hits are added.
	@Override
	public void runCheck() {
		// if the project has no monitors stop right now
		if(project.monitorClasses.isEmpty())
			return;
		
		// Insertion order is kept, so the shared routine receives the env scope before the agent
		// scope.
		Set<ClassesHoldingInstances> scopesToCheck = new LinkedHashSet<ClassesHoldingInstances>();
		scopesToCheck.add(new ClassesHoldingInstances(project.environmentClasses, "an env", false));
		// Agents are an allowed holder with the false flag, the same flag the env scope uses.
		scopesToCheck.add(new ClassesHoldingInstances(project.agentClasses, "an agent", false));
		
		// the check itself is implemented in common code
		checkProperlyInstantiation(project.monitorClasses.values(), "Monitor", scopesToCheck, project.monitorClass);
	}
	
}
