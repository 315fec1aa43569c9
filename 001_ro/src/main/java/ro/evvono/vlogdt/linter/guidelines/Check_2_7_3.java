/*
 * Reports every function declared directly in an environment class whose name equals the project's
 * run-phase method name. For each environment class it gathers the local functions and adds a hit
 * on each match. When nothing matches, it sends a separate report on the class itself through
 * reportHit. Inherited functions are not examined, because only getLocalMembers is read.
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
 * This check looks for the run phase method inside every
 * environment class.
 * 
 *
 */
@CheckVersion("3.1")
@CheckID("XVM.2.7.3")
@CheckName("XVM.2.7.3")
@CheckLabel(labels = { RuleLabel.RUN_PHASE, RuleLabel.ENVIRONMENT, RuleLabel.VERIFICATION })
@CheckTitle("Forbidden Env Run Phase")
@CheckDescription("An environment doesn't run anything - it only exists as a hierarchical element.")
public class Check_2_7_3 extends OVMComplianceCheck {
	
	public Check_2_7_3(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	@Override
	public void runCheck() {
		// Read once before the loop, so every environment class is compared against the same name.
		String runPhase = project.getRunPhaseMethodName();
		for (RfClass envClass : project.environmentClasses.values()) {
			// Null entries in the environment map are skipped and get no report of either kind.
			if (envClass == null) {
				continue;
			}
			// Polled once per environment class, before that class's functions are scanned.
			checkTimeout();
			/* @formatter:off */
			final List<RfFunction> functions = 
					new ArrayList<RfFunction>();
			// The result is added to a fresh list, so a null from getLocalMembers leaves the list
			// empty. The scan below then finds nothing, and the class falls through to the
			// not-found report.
			List<RfFunction> localFunctions = 
					envClass.getLocalMembers(RfFunction.class);
			if (localFunctions != null) {
			    functions.addAll(localFunctions);
			}
			/* @formatter:on */
			boolean found = false;
			for (RfFunction function : functions) {
				if (function == null) {
					continue;
				}
				// Exact, case-sensitive comparison. Each matching function gets its own hit, and
				// found keeps the class out of the not-found report.
				if (function.getName().equals(runPhase)) {
					/* @formatter:off */
					addHit(function, 
							"'" 
							+ runPhase 
							+ "()' is overridden in '"
							+ envClass.getName() + "'!");
					/* @formatter:on */
					found = true;
				}
			}
			// Classes without a local run phase get a passed report of their own.
			if (!found) {
				/* @formatter:off */
				reportHit(envClass, 
						runPhase 
						+ "() method not used in '"
						+ envClass.getName() + "' environment!");
				/* @formatter:on */
			}
		}
	}
}
