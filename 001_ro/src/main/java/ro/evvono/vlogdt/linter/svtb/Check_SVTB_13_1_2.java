/*
 * Reports every class returned by project.getAllNonXVMClasses that is a subclass of semaphore,
 * recording one hit on each such class with its name in the message.
 */
package ro.evvono.vlogdt.linter.svtb;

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
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("3.1")
@CheckID("SVTB.13.1.2")
@CheckName("SVTB.13.1.2")
@CheckLabel(labels = { RuleLabel.INTERPROCESS_COMMUNICATION, RuleLabel.CLASS, RuleLabel.EXTEND })
@CheckTitle("Do not extend the semaphore class")
@CheckDescription("Not allowed:\nclass my_semaphore extends semaphore;")
public class Check_SVTB_13_1_2 extends OVMComplianceCheck {
	public Check_SVTB_13_1_2(OVMProject ovmProject, OVMComplianceCategory ovmComplianceCategory) {
		super(ovmProject, ovmComplianceCategory);
	}

	@Override
	public void runCheck() {
		for (RfNamedElement rfNamedElement : project.getAllNonXVMClasses()) {
			// The cast relies on that collection holding only RfClass elements.
			RfClass rfClass = (RfClass) rfNamedElement;
			// The test is by the name semaphore, not by the resolved std class used in
			// SVTB.13.1.1, so class my_semaphore extends semaphore is reported.
			if (rfClass.isSubClass("semaphore", true)) {
				addHit(rfClass, "User defined class '" + rfClass.getName() + "' extends semaphore!");
			}
		}
	}

}
