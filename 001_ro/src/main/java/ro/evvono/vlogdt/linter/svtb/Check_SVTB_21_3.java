/*
 * Flags every package whose name does not end in _pkg. runCheck iterates all packages of the
 * project, polls the timeout before each one and adds a hit naming the package.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDate;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.model.reflection.RfPackage;

@CheckDate("2013-05-30")
@CheckID("SVTB.21.3")
@CheckName("SVTB.21.3")
@CheckTitle("Name packages with _pkg suffix")
@CheckDescription("Makes it clear when a package has been scoped.")
public class Check_SVTB_21_3 extends OVMComplianceCheck {
	public Check_SVTB_21_3(OVMProject prj, OVMComplianceCategory category) {
		super(prj, category);
	}

	@Override
	public void runCheck() {
		for (RfPackage itPackage : project.getAllPackages()) {
			checkTimeout();
			// The test is case sensitive and suffix-only: 'bus_PKG' gets a hit, while 'bus_pkg'
			// and a bare '_pkg' pass.
			if (!itPackage.getName().endsWith("_pkg")) {
				addHit(itPackage, "Package '" + itPackage.getName() + "' does not end with _pkg");
			}
		}
	}
}
