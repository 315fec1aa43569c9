/*
 * Reports agent classes that define the run phase method, since an agent only serves as a
 * hierarchical element. The method name comes from the project. Each agent's own methods are
 * compared with it by name, and a separate report is made when the agent does not define the
 * method.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;

/**
 * An agent run phase is forbidden because is doesn't run anything - it only exists as a hierarchical element
 *
 *
 */
@CheckID("XVM.2.6.5")
@CheckName("XVM.2.6.5")
@CheckVersion("3.1")
@CheckTitle("Forbidden Agent Run Phase")
@CheckDescription("An agent doesn't run anything - it only exists as a hierarchical element.")
@CheckLabel(labels = {RuleLabel.RUN_PHASE, RuleLabel.AGENT, RuleLabel.VERIFICATION})
public class Check_2_6_5 extends OVMComplianceCheck {

	public Check_2_6_5(OVMProject project, OVMComplianceCategory parentCategory) {
		super(project, parentCategory);
	}

	@Override
	public void runCheck() {

		// Read once before the loop, because the name depends only on the project.
		String runPhaseTaskName = project.getRunPhaseMethodName();

		// Every agent yields a hit for each override of the run phase, otherwise a passed report
		// noting it is unused.
		for (RfClass clazz : project.agentClasses.values()) {

			if (clazz == null) continue;

			checkTimeout();

			List<RfFunction> methods = new ArrayList<>();
			// Only methods declared in the agent class itself are collected, so a run phase
			// defined in an ancestor is not examined here.
			List<? extends RfFunction> localMethodsHierachy = clazz.getLocalMembers(RfFunction.class);
			if (localMethodsHierachy != null) {
				methods.addAll(localMethodsHierachy);
			}

			boolean isRunMethodUsed = false;
			// Every method with a matching name gets its own hit, so two matching declarations in
			// one agent give two hits.
			for (RfFunction method : methods) {
				if (method == null) continue;

				if (method.getName().equals(runPhaseTaskName)) {
					addHit(method, "'" + runPhaseTaskName + "()' is overridden in '" + clazz.getName() + "'!");
					isRunMethodUsed = true;
				}
			}

			if (!isRunMethodUsed) {
				reportHit(clazz, runPhaseTaskName + "() method not used in '" + clazz.getName() + "' agent!");
			}
		}
	}

}
