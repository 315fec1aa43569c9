/*
 * Reports methods of non-XVM classes that carry the virtual qualifier while overriding a
 * methodology method. runCheck passes each class to checkClass. checkClass drops classes that have
 * no parent, have no file, or sit in a waived file, and hands the class's local functions to
 * reportVirtualOverrides. That method asks the project whether each virtual-qualified function is
 * an override and adds a hit when it is.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Collection;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("21.1.19")
@CheckID("R.1007")
@CheckName("R.1007")
@CheckLabel(labels = { RuleLabel.METHOD, RuleLabel.OVERRIDE, RuleLabel.VERIFICATION })
@CheckTitle("When overriding XVM virtual methods do not use the virtual keyword")
@CheckDescription("The 'virtual' keyword is optional for overriding methods. For XVM methods which are known to be virtual it only clutters the code.\n\n"
		+ "Check supports pre-waiving.")
public class Check_R_1007 extends OVMComplianceCheck {
	public Check_R_1007(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		List<RfNamedElement> allClasses = project.getAllNonXVMClasses();
		for (RfNamedElement rne : allClasses) {
			// The list is typed as named elements, so non-class entries are filtered out before
			// the cast.
			if (!(rne instanceof RfClass)) {
				continue;
			}
			RfClass rc = (RfClass) rne;

			checkClass(rc);
		}
	}

	private void checkClass(RfClass rc) {
		if (rc == null) {
			return;
		}

		// Classes without a parent are not checked at all.
		if (rc.getParent() == null) {
			return;
		}

		checkTimeout(); // monitor cancellation flag

		RfFileDef file = rc.getFile();
		if (file == null) {
			// no file, so no parser path to check
			return;
		}

		// check if waiver exists for current class
		if (project.getProjectWaivers().isPathWaived(file.getParserPath(), this)) {
			return;
		}

		// report overriding methods declared in this class
		Collection<RfFunction> funcList = (Collection) rc.getLocalMembers(RfFunction.class);
		// Only members declared locally in this class are examined; inherited methods are not
		// reported here.
		reportVirtualOverrides(funcList);
	}

	private void reportVirtualOverrides(Collection<RfFunction> funcList) {
		if (funcList == null || funcList.isEmpty()) {
			return;
		}

		for (RfFunction rf : funcList) {
			// Null, predefined and non-virtual functions are skipped first, so the override lookup
			// runs only on functions that carry the keyword.
			if (rf == null || rf.isPredefined() || !rf.hasVirtualQualifier()) {
				continue;
			}

			// only methods that override a base class method are flagged
			boolean isVirtual = project.isOVMFunctionOverride(rf);
			if (isVirtual) {
				addHit(rf, "Overriding method '" + ((RfNamedElement) rf).getName() + "' contains the virtual keyword in the declaration!");
			}
		}
	}
}
