/*
 * Reports each class whose constructor, the function named new, is not public, and attaches the
 * function to the hit for the autofix named in the CheckAutofix annotation. runCheck walks every
 * class of the project, skips those whose file is waived by path, and calls checkTimeout once for
 * each class it keeps.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_7_1_2;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;

/**
 * See check documentation at {@link CheckDescription}
 */
@CheckVersion(value = "3.1")
@CheckID(value = "SVTB.7.1.2")
@CheckName(value = "SVTB.7.1.2")
@CheckLabel(labels = {RuleLabel.CLASS, RuleLabel.CONSTRUCTOR, RuleLabel.VERIFICATION})
@CheckTitle(value = "Class constructor must be public")
@CheckDescription(value = "Not allowed:\n"
		+ "  protected function new (...);\n"
		+ "  local function new (...);\n"
		+ "\n"
		+ "Check supports auto-correcting.\n"
		+ "Check supports pre-waiving.")
@CheckAutofix(value = Autofix_SVTB_7_1_2.class)
public class Check_SVTB_7_1_2 extends OVMComplianceCheck {

	/**
	 * Class constructor
	 *
	 * @param project
	 * @param category
	 */
	public Check_SVTB_7_1_2(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		for (final RfClass rc : project.getAllClasses()) {

			// A class with no file is never skipped here, because isFileExcluded returns false for
			// a null file.
			if (isFileExcluded(rc.getFile())) {
				continue;
			}

			checkTimeout();

			// A class without a function named new yields null and produces no hit.
			final RfFunction localFunction = rc.getLocalFunction("new");
			// Any visibility other than public is reported, so both protected and local
			// constructors match. A protected one is also reported by SVTB.7.1.2.1 when both
			// checks run.
			if (localFunction != null && !localFunction.isPublic()) {
				// The hit is placed on the constructor itself and carries the function as extra
				// data for the autofix.
				addHit(localFunction,
						"Class constructor '" + localFunction.getFullName() + "()' is not public!",
						new VerissimoAutofixAdditionalInfo(localFunction));
			}
		}
	}

	private boolean isFileExcluded(final RfFileDef rfFileDef) {
		if (rfFileDef == null) {
			return false;
		}
		return project.getProjectWaivers().isPathWaived(rfFileDef.getParserPath(), this);
	}
}
