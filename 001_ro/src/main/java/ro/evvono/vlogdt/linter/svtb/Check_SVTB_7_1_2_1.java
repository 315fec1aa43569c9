/*
 * Reports each class whose constructor, the function named new, is declared protected, and
 * attaches the function to the hit for the autofix named in the CheckAutofix annotation. Classes
 * are visited in project order, those in waived files are skipped, and checkTimeout runs once for
 * each class kept.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_7_1_2_1;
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
@CheckVersion(value = "3.5.29")
@CheckID(value = "SVTB.7.1.2.1")
@CheckName(value = "SVTB.7.1.2.1")
@CheckLabel(labels = {RuleLabel.CLASS, RuleLabel.CONSTRUCTOR, RuleLabel.VERIFICATION})
@CheckTitle(value = "Class constructor must not be protected")
@CheckDescription(value = "Not allowed:\n"
		+ "  protected function new (...);\n"
		+ "\n"
		+ "Check supports auto-correcting.\n"
		+ "Check supports pre-waiving.")
@CheckAutofix(value = Autofix_SVTB_7_1_2_1.class)
public class Check_SVTB_7_1_2_1 extends OVMComplianceCheck {

	/**
	 * Class constructor
	 *
	 * @param project
	 * @param category
	 */
	public Check_SVTB_7_1_2_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		for (final RfClass rc : project.getAllClasses()) {

			// A null file counts as not waived, so such classes are still checked.
			if (isFileExcluded(rc.getFile())) {
				continue;
			}

			checkTimeout();

			final RfFunction localFunction = rc.getLocalFunction("new");
			// Only protected is reported here. A local constructor passes this check and is left
			// to SVTB.7.1.2, which reports any constructor that is not public.
			if (localFunction != null && localFunction.isProtected()) {
				// The message puts the constructor's full name in quotes, followed by ().
				addHit(localFunction,
						"Class constructor '" + localFunction.getFullName() + "()' is protected!",
						new VerissimoAutofixAdditionalInfo(localFunction));
			}
		}
	}

	// The waiver lookup goes by the file's parser path, and a null file returns false instead of
	// being looked up.
	private boolean isFileExcluded(final RfFileDef rfFileDef) {
		if (rfFileDef == null) {
			return false;
		}
		return project.getProjectWaivers().isPathWaived(rfFileDef.getParserPath(), this);
	}
}
