/*
 * Reports every constraint declared static in the project's non-XVM classes. runCheck walks each
 * class from getAllNonXVMClasses, fetches its constraints through getConstraintsWithPrefix and
 * adds one hit for each constraint whose hasObjectStaticQualifier is true, naming that constraint
 * in the message.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.List;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDate;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckDate("2013-05-30")
@CheckID("SVTB.15.3.9")
@CheckName("SVTB.15.3.9")
@CheckTitle("Not Allowed: Static Constraint Block")
@CheckDescription("The static constraint block is not allowed.")
public class Check_SVTB_15_3_9 extends OVMComplianceCheck {
	public Check_SVTB_15_3_9(OVMProject prj,
			OVMComplianceCategory category) {
		super(prj, category);
	}

	@Override
	public void runCheck() {
		RfConstraint constraint;
		for (RfNamedElement it : project.getAllNonXVMClasses()) {
			//Iterate over constraints
			List<RfConstraint> constraints = it.getConstraintsWithPrefix("", 2, 1);
			// A class may give no constraint list at all; null is skipped rather than iterated.
			if (constraints == null) {
				continue;
			}
			// Classes without a constraint list never reach this line, and the timeout is polled
			// once per class rather than once per constraint.
			checkTimeout();
			for (RfConstraint itCons : constraints) {
				constraint = itCons;
				if (constraint.hasObjectStaticQualifier()) {
					addHit(constraint, String.format("Constraint '%s' is declared static", constraint.getName()));
				}
			}
		}
	}
}
