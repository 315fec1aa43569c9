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
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;

@CheckVersion("16.1.29")
@CheckID("SVTB.7.29")
@CheckName("SVTB.7.29")
@CheckLabel(labels = { RuleLabel.CLASS, RuleLabel.RANDOMIZATION, RuleLabel.FIELD, RuleLabel.VERIFICATION })
@CheckTitle("Do not declare non-public members as randomizable")
@CheckDescription("Do not declare non-public members as randomizable\n" + "Protected or local class variables should not be randomizable because their values can be changed from outside the class using object.randomize().\n" + "Examples:\n"
		+ "\n" + "class c1;\n" + "	rand int a; // allowed\n" + "	protected rand int b; // not allowed\n" + "	local rand int c; // not allowed\n"
		+ "endclass\n" + "\n" + "Check supports pre-waiving.")
public class Check_SVTB_7_29 extends OVMComplianceCheck {

	/**
	 * Checks all the randomizable fields to be declared public
	 */
	public Check_SVTB_7_29(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	/**
	 * Traverse through all the classes
	 * Construct a list of all the local variables (fields)
	 * For all the fields with isField() and rand or randc, check if they are
	 * protected or private
	 * Report a hit if they are not public
	 */
	@Override
	public void runCheck() {
		for (RfClass rc : project.getAllClasses()) {

			// A waived file skips every field of the classes it holds.
			if (isFileWaived(rc.getFile()))
				continue;

			// Only fields declared in this class are seen; inherited fields are checked in their
			// own class.
			List<RfField> vl = rc.getLocalMembers(RfField.class);
			if (vl == null) {
				continue;
			}

			for (RfField esi : vl) {
				checkTimeout();
				// rand and randc are both randomizable. A hit needs protected or private, so
				// public randomizable fields pass.
				if (esi != null && esi.isField() && (esi.isRand() || esi.isRandc()) && (esi.isProtected() || esi.isPrivate())) {
					addHit(esi, "'" + esi.getFullName() + "' is randomizable and non-public!");
				}
			}
		}
	}

	/**
	 * @param file
	 * @return true, if the compliance check should not be performed; false,
	 *         otherwise.
	 */
	private boolean isFileWaived(RfFileDef file) {
		// As in the other checks, an element without a file is never waived.
		if (file == null) {
			return false;
		}

		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
	}
}
