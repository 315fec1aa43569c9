/*
 * Reports each non-virtual, non-waived monitor class that has no run phase task of its own, or,
 * when the parameter allows it, of its parent. runCheck walks project.monitorClasses, checks the
 * timeout for each class it keeps, and drops classes whose file isWaived accepts. It then looks up
 * tasks whose name starts with the project's run phase method name. If the first match sits in a
 * scope that project.isOVMElement accepts, it is treated as missing. Each miss gives one hit on
 * the class.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.List;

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
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Monitor classes should implement run_phase method.
 */
@CheckVersion("3.1")
@CheckID("XVM20")
@CheckName("XVM20")
@CheckLabel(labels = { RuleLabel.RUN_PHASE, RuleLabel.MONITOR, RuleLabel.METHOD, RuleLabel.VERIFICATION })
@CheckTitle("Mandatory Monitor Run Phase")
@CheckDescription("Inside a monitor class the run phase method must exist.\n\nCheck supports pre-waiving.")
public class CheckOVM20 extends OVMComplianceCheck {

	// Optional boolean check parameter, false by default. When true, it deepens the task search in
	// runCheck from 1 to 2 and extends the hit message.
	@CheckParameter(
			name = "passIfParentHasRunPhase",
			description = "When true, if the monitor class doesn't directly inherit from xvm_monitor and the parent implements run_phase(), the rule shall pass.",
			type = CheckParameterType.BOOLEAN,
			defaultValue = "false",
			required = CheckParameterRequired.OPTIONAL)
	protected boolean parentRunPhaseAllowed;


	public CheckOVM20(OVMProject orm, OVMComplianceCategory category) {
		super(orm, category);
	}

	@Override
	public void runCheck() {

		if (project.monitorClasses.isEmpty())
			return;

		for (RfClass monClass : project.monitorClasses.values()) {

			// skip virtual classes
			if (monClass.hasVirtualQualifier())
				continue;
			
			// The timeout is checked once per non-virtual class, before the waiver lookup, so
			// waived classes still pass through it.
			checkTimeout();
			if (isWaived(monClass.getFile()))
				continue;
			
			// also look into the parent when that is allowed
			int depth = parentRunPhaseAllowed ? 2 : 1;
			// Only the first element of the returned list is judged below, so the order the lookup
			// returns decides which match counts.
			List<RfFunction> runPhases = monClass.getTasksWithPrefix(project.getRunPhaseMethodName(),
					1, depth, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			// A class fails on a null list, on an empty list, or when its first match is enclosed
			// in a library element. So a run phase that is only inherited from the library never
			// satisfies the rule.
			if (runPhases == null || runPhases.isEmpty() || project.isOVMElement(runPhases.get(0).getEnclosingScope())) {
				// Example: with run phase name run_phase and class my_mon, the message reads
				// 'run_phase()' method not found in monitor 'my_mon'.
				StringBuilder msg = new StringBuilder("'").append(project.getRunPhaseMethodName())
						.append("()'").append(" method not found in monitor '")
						.append(((RfNamedElement) monClass).getName()).append("'");
				if (parentRunPhaseAllowed) {
					msg.append(" or in its parent!");
				}
				addHit(monClass, msg.toString());
			}
		}
	}

	// A class with no file is never treated as waived, so it is still checked. Otherwise the
	// project waivers decide from the file's parser path.
	private boolean isWaived(RfFileDef file) {

		if (file == null)
			return false;

		return (project.getProjectWaivers().isPathWaived(file.getParserPath(), this));
	}
}
