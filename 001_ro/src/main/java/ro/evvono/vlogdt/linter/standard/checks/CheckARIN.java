/*
 * Runs the agent-instantiation rule by deciding which classes may hold agent instances and handing
 * all agent classes to the inherited checkProperlyInstantiation routine. Environment classes and
 * agent classes are always allowed as holders. Test classes are added only when
 * allowInstantiationInTest is true. The work is skipped entirely when the project has no agent
 * classes.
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
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;

/**
 * Most of the rule's behaviour lives in the base class; this subclass adds the test-scope
 * parameter and supplies the scopes and the project's base agent class.
 */
@CheckVersion("3.1")
@CheckID("ARIN")
@CheckLabel(labels = {
	RuleLabel.ARCHITECTURE, 
	RuleLabel.AGENT, 
	RuleLabel.ENVIRONMENT, 
	RuleLabel.FACTORY_CREATE,
	RuleLabel.TEST,
	RuleLabel.BUILD_PHASE,
	RuleLabel.VERIFICATION
})
@CheckName("ARAI")
@CheckTitle("Agent Instantiation")
@CheckDescription("Verify that all agents are properly instantiated in envs or agents (or tests iff allowInstantiationInTest is set).\n"
		+ "Properly instantiated means that they should be created using class_name::type_id::create() method inside the build phase. "
		+ "See the example in rule XVM51.\n"
		+ "\n"
		+ "Related checks: ARAD, ARMI, ARDI, ARSI, ARAS, XVM28, XVM46, XVM49, XVM51, XVM52, XVM60.\n"
		+ "\n"
		+ "Implementation details:\n"
		+ "For each agent (skips virtual agents):\n"
		+ "1) Checks that there is at least one create() call for the agent. The create() call is \"agent type\"::type_id::create().\n"
		+ "2) Checks that the create() call:\n"
		+ " - is inside an env or agent\n"
		+ " - is inside build phase\n"
		+ " - is assigned to a field\n"
		+ "\n"
		+ "Check supports pre-waiving.")
@CheckParameterOverride(
		name="allowBaseClassInstantiation", 
		description="When true, it passes if a parent agent is properly instantiated.")
@CheckReapplyDisable
public class CheckARIN extends AbstractProperlyInstantiationCheck {

	// Optional boolean parameter that defaults to false, so test classes are not an allowed scope
	// unless a user turns this on.
	@CheckParameter(
			required = CheckParameterRequired.OPTIONAL, 
			type = CheckParameterType.BOOLEAN, 
			name = "allowInstantiationInTest",
			description = "When true, an agent can be instantiated in a test.", 
			defaultValue = "false")
	private boolean allowInstantiationInTest;
	
	/**
	 * Constructor
	 */
	public CheckARIN(OVMProject parent, OVMComplianceCategory category) {
		// Passes the project and category to the base check, which provides the project field that
		// runCheck reads.
		super(parent, category);
	}

	// Returns before building any scope when the agent map is empty, so a project without agents
	// produces no hits from this rule.
	@Override
	public void runCheck() {
		// if the project has no agents stop right now
		if(project.agentClasses.isEmpty())
			return;
		
		// A LinkedHashSet keeps the scopes in insertion order (env, agent, then test), which is
		// the order the shared routine receives them in.
		Set<ClassesHoldingInstances> scopesToCheck = new LinkedHashSet<ClassesHoldingInstances>();
		scopesToCheck.add(new ClassesHoldingInstances(project.environmentClasses, "an env", false));
		// Agents are an allowed holder for other agents; the text passed here differs from the
		// monitor rule's "an agent" and is handed to the shared routine with the class map.
		scopesToCheck.add(new ClassesHoldingInstances(project.agentClasses, "another agent", false));
		// With the default false there are two scopes; with true there are three, the third
		// covering every test class with the false flag used by the others.
		if (allowInstantiationInTest) {
			scopesToCheck.add(new ClassesHoldingInstances(project.testClasses, "a test", false));
		}
		
		// the check itself is implemented in common code
		checkProperlyInstantiation(project.agentClasses.values(), "Agent", scopesToCheck, project.agentClass);
	}
	
}
