/*
 * Flags every method declared directly in a project class that is both private and has the virtual
 * qualifier, reporting one hit per such method. It walks all project classes, takes only the
 * members each class declares locally, and calls checkTimeout once for each method it looks at.
 */
package ro.evvono.vlogdt.linter.svtb;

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

@CheckVersion(value = "3.5.29")
@CheckID(value = "SVTB.7.13.3")
@CheckName(value = "SVTB.7.13.3")

@CheckLabel(labels = { RuleLabel.CLASS, RuleLabel.METHOD, RuleLabel.VERIFICATION })
@CheckTitle(value = "Do not declare 'local virtual' methods")
@CheckDescription(value = //
		"'local virtual' is useless.\n\n" + //
		"Examples:\n\n" + //
		"class c1;\n" + //
		"	virtual function int foo(); endfunction // allowed\n" + //
		"	local virtual function int bar(); endfunction // not allowed\n" + //
		"endclass")
public class Check_SVTB_7_13_3 extends OVMComplianceCheck {

	public Check_SVTB_7_13_3(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		for (RfClass rf_class : project.getAllClasses()) {
			List<RfFunction> ms = rf_class.getLocalMembers(RfFunction.class);
			// A class with no local function list is skipped, the same as a class with no
			// functions.
			if (ms == null) {
				continue;
			}

			for (RfFunction m : ms) {
				checkTimeout();
				if (m == null) {
					continue;
				}
				// Both tests must pass for a hit: a public virtual method passes without a hit,
				// and so does a private non-virtual one.
				if (!m.isPrivate()) {
					continue;
				}
				if (!m.hasVirtualQualifier()) {
					continue;
				}
				addHit(m, "Useless 'local virtual " + m.getFullName() + "()'!");
			} // functions for cycle

		}

	}

}
