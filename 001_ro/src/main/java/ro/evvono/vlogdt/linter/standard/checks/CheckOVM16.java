/*
 * Reports driver and monitor classes that lack a virtual interface field. runCheck sends every
 * monitor and then every driver to checkVirtualInterface. That method skips null and virtual
 * classes and adds one hit when XVMLintUtils.collectFields finds nothing for the class. Classes
 * that pass produce no hit.
 */
package ro.evvono.vlogdt.linter.standard.checks;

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
import ro.evvono.vlogdt.linter.utils.XVMLintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;

@CheckVersion("3.1")
@CheckID("XVM16")
@CheckName("XVM16")
@CheckLabel(labels = {RuleLabel.ARCHITECTURE, RuleLabel.VIRTUAL_INTERFACE, RuleLabel.DRIVER, RuleLabel.MONITOR, RuleLabel.CLASS, RuleLabel.VERIFICATION})
@CheckTitle("Mandatory Virtual Interface in Drivers and Monitors")
@CheckDescription("Driver and monitor classes must contain a virtual interface declaration. "
		+ "Virtual drivers or monitors are not checked.")
public class CheckOVM16 extends OVMComplianceCheck {
	public CheckOVM16(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// The early exit happens only when both maps are empty; if just one is empty, its loop
		// simply does nothing.
		if (project.driverClasses.isEmpty() && project.monitorClasses.isEmpty()) {
			return;
		}
		for (RfClass rc : project.monitorClasses.values()) {
			checkVirtualInterface(rc);
		}
		for (RfClass rc : project.driverClasses.values()) {
			checkVirtualInterface(rc);
		}

	}

	private void checkVirtualInterface(RfClass rc) {
		// Null entries in either map are ignored.
		if (rc == null) {
			return;
		}
		if (rc.hasVirtualQualifier()) {
			return;
		}
		checkTimeout();
		// The literal 2 is passed through unchanged to collectFields; the list is only
		// tested for emptiness.
		List<?> list = XVMLintUtils.collectFields(rc, 2);
		// A null result is treated like an empty list, and either one produces the hit.
		if (list == null || list.isEmpty()) {
			// The message uses the class's full name, so two classes with the same short name in
			// different scopes can be told apart.
			addHit(rc, "Virtual interface not found in '" + rc.getFullName() + "'!");
		}
	}
}
