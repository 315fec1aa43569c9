/*
 * Reports agents that lack a connect-phase method guarded by conditional code on an active/passive
 * value, as located by XVMLintUtils.findActiveBlock. runCheck skips virtual agents, and any agent
 * for which hasConnectPhaseInHierarchy finds a connect phase with such a block in the agent or a
 * non-library ancestor. A remaining agent is reported on its own connect phase when that method
 * lacks the block, or on the class when it has no connect phase. In the second case findBaseAgent
 * and buildMissingMessage add a note about the inherited connect phase of the topmost user
 * ancestor. hasConnectPhase is the shared test, and both parameters are passed unchanged to every
 * findActiveBlock call.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.XVMLintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;

@CheckVersion("3.1")
@CheckID("XVM30a")
@CheckName("XVM30a")
@CheckLabel(labels = { RuleLabel.AGENT, RuleLabel.CONNECT_PHASE, RuleLabel.METHOD, RuleLabel.VERIFICATION })
@CheckTitle("Agent Connect Phase")
@CheckDescription("In every agent check the existence of the connect phase method and inside it the existence of conditional code using a field or method call of type xvm_active_passive_enum.\n"
		+ "\n" + "Implementation details:\n" + "For each agent (skips virtual agents):\n"
		+ "1) Check that the agent has a connect phase.\n" + "2) Check that the method contains a conditional block.\n"
		+ "3) If <allowInstantiationByActiveFieldCheckingCheck> is true then check that the conditional block field type is one of <conditionalExpressionEnums>.\n"
		+ "4) Check that the conditional block expression contains either an equality or inequality operator.\n"
		+ "5) Check that one of the operands is of type <conditionalExpressionEnums> and contains 'ACTIVE' or 'PASSIVE' in their name.")
@CheckReapplyDisable
public class CheckOVM30a extends OVMComplianceCheck {

	// Forwarded unchanged to every findActiveBlock call in this class, together with
	// conditionalExpressionEnums.
	@CheckParameter(name = "allowInstantiationByActiveFieldChecking", type = CheckParameterType.BOOLEAN, description = "When true, a connection can be established if it is guarded by conditional code that checks if a field is of type xvm_active_passive_enum", required = CheckParameterRequired.OPTIONAL, defaultValue = "false")
	private boolean allowInstantiationByActiveFieldChecking;

	// Parsed from a comma separated value into a set of type names that findActiveBlock treats as
	// active/passive types; it defaults to the single type xvm_active_passive_enum.
	@CheckParameter(name = "conditionalExpressionEnums", type = CheckParameterType.CSL_STRING, description = "Comma separated list of conditional expression field or method types.", required = CheckParameterRequired.OPTIONAL, defaultValue = "xvm_active_passive_enum")
	private Set<String> conditionalExpressionEnums;

	public CheckOVM30a(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {

		if (project.agentClasses.isEmpty()) {
			return;
		}

		for (RfClass rfClass : project.agentClasses.values()) {

			checkTimeout();

			// The hierarchy test includes the agent itself, so an agent whose own connect phase
			// already holds the guarded block is also skipped here.
			if (rfClass.hasVirtualQualifier() || hasConnectPhaseInHierarchy(rfClass)) {
				continue;
			}

			// Computed before the agent's own connect phase is looked up, but used only when the
			// agent has no connect phase of its own.
			RfClass agent = findBaseAgent(rfClass);

			// Only the first matching function is examined, and the raw List element is cast where
			// it is used.
			List connectPhases = rfClass.getFunctionsWithPrefix(project.getConnectPhaseMethodName(), 1, 1,
					IRfNamedElement.AccessModifier.SHOW_PRIVATE);

			if (connectPhases != null && !connectPhases.isEmpty()) {

				// Re-tests the agent's own connect phase with the same arguments that
				// hasConnectPhase uses; a null result means no guarded block was found.
				if (XVMLintUtils.findActiveBlock(project, (RfFunction) connectPhases.get(0), rfClass,
						allowInstantiationByActiveFieldChecking, conditionalExpressionEnums) == null) {
					addHit((RfNamedElement) connectPhases.get(0),
							"Requested conditional code missing in '" + project.getConnectPhaseMethodName()
									+ "()' function of agent '" + rfClass.getName() + "'!");
				}

			} else {
				addHit(rfClass, buildMissingMessage(rfClass, agent));
			}
		}
	}

	// Builds the missing-function message for agent. When parent has a connect phase without the
	// guarded block, it appends a line that links to that inherited method; a parent with no
	// connect phase adds nothing.
	private String buildMissingMessage(RfClass agent, RfClass parent) {
		StringBuilder message = new StringBuilder(
				"'" + project.getConnectPhaseMethodName() + "()' function missing in agent '" + agent.getName() + "'!");

		if (parent == null) {
			return message.toString();
		}

		List connectPhases = parent.getFunctionsWithPrefix(project.getConnectPhaseMethodName(), 1, 1,
				IRfNamedElement.AccessModifier.SHOW_PRIVATE);

		if (connectPhases != null && !connectPhases.isEmpty()) {

			if (XVMLintUtils.findActiveBlock(project, (RfFunction) connectPhases.get(0), parent,
					allowInstantiationByActiveFieldChecking, conditionalExpressionEnums) == null) {
				message.append(
						"\nInherited '" + project.getConnectPhaseMethodName() + "()' function from agent '"
								+ getElementLink(parent) + "' is missing requested conditional code!");
			}
		}

		return message.toString();
	}

	// Climbs from the direct parent up to the first predefined or library class, recording each
	// ancestor that lacks a guarded connect phase, so it returns the last one recorded, nearest
	// the library base. For example, MyAgent extends MidAgent extends BaseAgent extends a library
	// agent returns BaseAgent; the result is null when the direct parent is already a library
	// class.
	private RfClass findBaseAgent(RfClass child) {
		RfClass agent = null;
		RfClass parent = child.getParent();

		while (parent != null) {
			// Reaching a library or predefined class ends the walk without recording that class.
			if (parent.isPredefined() || project.isOVMElement(parent)) {
				return agent;
			}

			if (hasConnectPhase(parent)) {
				parent = parent.getParent();
				continue;
			}

			agent = parent;
			parent = parent.getParent();
		}

		return agent;
	}

	// Unlike findBaseAgent, this walk starts at the class itself and returns false at the first
	// predefined or library class, so library connect phases are never counted.
	private boolean hasConnectPhaseInHierarchy(RfClass rfClass) {
		RfClass parent = rfClass;
		while (parent != null) {
			if (parent.isPredefined() || project.isOVMElement(parent)) {
				return false;
			}
			// specialized classes are walked through their generic class
			if (parent instanceof RfSpecializedClass) {
				parent = ((RfSpecializedClass) parent).getGenericClass();
			}
			if (hasConnectPhase(parent)) {
				return true;
			}
			parent = parent.getParent();
		}
		return false;
	}

	// A connect phase counts only when findActiveBlock finds the guarded block in it; an unguarded
	// one returns false, the same as a missing one.
	private boolean hasConnectPhase(RfClass rfClass) {
		List connectPhases = rfClass.getFunctionsWithPrefix(project.getConnectPhaseMethodName(), 1, 1,
				IRfNamedElement.AccessModifier.SHOW_PRIVATE);
		if (connectPhases != null && !connectPhases.isEmpty()) {
			if (XVMLintUtils.findActiveBlock(project, (RfFunction) connectPhases.get(0), rfClass,
					allowInstantiationByActiveFieldChecking, conditionalExpressionEnums) == null) {
				return false;
			}
			return true;
		}
		return false;
	}
}
