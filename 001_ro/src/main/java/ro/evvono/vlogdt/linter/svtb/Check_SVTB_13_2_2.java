/*
 * Reports each use of wait_order by visiting every element of the project model and selecting
 * RfWait nodes whose isWaitOrder is true. Elements in waived files are skipped before the timeout
 * check. Each remaining wait_order statement yields one hit on its own element.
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
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfWait;

@CheckVersion("3.1")
@CheckID("SVTB.13.2.2")
@CheckName("SVTB.13.2.2")
@CheckLabel(labels = { RuleLabel.INTERPROCESS_COMMUNICATION, RuleLabel.METHOD })
@CheckTitle("Forbidden: wait_order()")
@CheckDescription("The wait_order() method is not allowed.\n" + "\n" + "Check supports pre-waiving.")
public class Check_SVTB_13_2_2 extends OVMComplianceCheck {
	public Check_SVTB_13_2_2(OVMProject ovmProject, OVMComplianceCategory ovmComplianceCategory) {
		super(ovmProject, ovmComplianceCategory);
	}

	@Override
	public void runCheck() {
		// The visitor returns true on every path, both for elements that are not waits and after
		// recording a hit.
		IRfNamedElementVisitor visitor = rfElement -> {
			if (rfElement instanceof RfWait == false) {
				return true;
			}
			RfWait rfWait = (RfWait) rfElement;

			if (isFileWaived(rfElement.getFile())) {
				return true;
			}

			checkTimeout();

			if (!rfWait.isWaitOrder()) {
				return true;
			}

			addHit(rfWait, "'wait_order()' is used");
			return true;
		};

		project.getRfProject().accept(visitor);
	}

	// An element with no file cannot be matched to a waiver path, so it is treated as not waived.
	private boolean isFileWaived(RfFileDef file) {
		if (file == null) {
			return false;
		}

		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
	}
}
