/*
 * Reports every checker declaration in the project, one hit each, unless its declaration path is
 * waived for this rule. Elements returned by getAllCheckers that are not RfChecker instances are
 * skipped.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.ParserPath;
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
import ro.evvono.vlogdt.model.reflection.RfChecker;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("22.1.28")
@CheckID("R.1166")
@CheckName("R.1166")
@CheckLabel(labels = { RuleLabel.ASSERTION })
@CheckTitle("Do not use checker")
@CheckDescription("This check flags declarations of checkers because it is not properly supported by all simulators.\n" + 
"\n" + 
"Check supports pre-waiving.")
public class Check_R_1166 extends OVMComplianceCheck {

	public Check_R_1166(OVMProject m_ovmProject, OVMComplianceCategory category) {
		super(m_ovmProject, category);
	}

	@Override
	public void runCheck() {
		for (RfNamedElement element : project.getAllCheckers()) {

			if (!(element instanceof RfChecker)) {
				continue;
			}

			RfChecker checker = (RfChecker) element;
			RfDefElement decl = checker.getDeclaration();

			// The timeout check is polled before the waiver test, so waived checkers also pass
			// through it.
			checkTimeout();

			// A checker without a declaration cannot be matched against the waivers, so it is
			// always reported.
			if (decl != null && isWaived(decl.getParserPath())) {
				continue;
			}

			addHit(checker, "Illegal declaration of checker '" + checker.getName() + "'!");
		}
	}

	private boolean isWaived(ParserPath sourcePath) {
		return project.getProjectWaivers().isPathWaived(sourcePath, this);
	}

}
