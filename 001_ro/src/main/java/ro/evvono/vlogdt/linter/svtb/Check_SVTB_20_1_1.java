/*
 * Flags every interface whose name does not end in the _if suffix. runCheck walks all interfaces
 * of the project, polls the timeout before each one and adds a hit that names the offending
 * interface.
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
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckDate("2013-05-30")
@CheckID("SVTB.20.1.1")
@CheckName("SVTB.20.1.1")
@CheckTitle("Name all interfaces with _if Suffix")
@CheckDescription("This allows the user to quickly see that he is dealing with an interface.")
public class Check_SVTB_20_1_1 extends OVMComplianceCheck {
	public Check_SVTB_20_1_1(OVMProject prj, OVMComplianceCategory category) {
		super(prj, category);
	}

	@Override
	public void runCheck() {
		for (RfNamedElement itIntf : project.getAllInterfaces()) {
			checkTimeout();
			// endsWith is case sensitive: 'bus_IF' gets a hit, while 'bus_if' and even a bare
			// '_if' pass.
			if (!itIntf.getName().endsWith("_if")) {
				addHit(itIntf, "Interface '" + itIntf.getName() + "' does not end with _if");
			}
		}
	}
}
