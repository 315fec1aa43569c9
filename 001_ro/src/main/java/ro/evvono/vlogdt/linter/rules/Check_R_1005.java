/*
 * Reports every project class that has no enclosing package scope, after skipping classes whose
 * declaring file is waived for this check.
 */
package ro.evvono.vlogdt.linter.rules;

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
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;

@CheckVersion("21.1.20")
@CheckID("R.1005")
@CheckName("R.1005")
@CheckLabel(labels = { RuleLabel.CLASS, RuleLabel.PACKAGE, RuleLabel.VERIFICATION })
@CheckTitle("Classes must be defined within a package")
@CheckDescription("Each class must be defined within a package. Having classes in packages allows for a more precise control of a class accessibility.\n" + "\n"
		+ "Examples:\n" + "\n" + "package p1;\n" + "\tclass c1; // allowed\n" + "\tendclass\n" + "endpackage\n" + "\n" + "class c2;     // not allowed\n"
		+ "endclass\n" + "\n" + "Check supports pre-waiving.")
public class Check_R_1005 extends OVMComplianceCheck {
	public Check_R_1005(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		for (RfClass rc : project.getAllClasses()) {
			// skip classes that are pre-waived
			if (rc.getDeclaration() != null) {
				if (project.getProjectWaivers().isPathWaived(rc.getDeclaration().getParserPath(), this)) {
					continue;
				}
			}
			checkTimeout(); // monitor cancellation flag
			// Searches the enclosing scopes for a package; null means the class sits outside any
			// package, like class c2 in the description's example.
			RfPackage rp = rc.getEnclosingScope(RfPackage.class);
			if (rp == null) {
				addHit(rc, "Class '" + ((RfNamedElement) rc).getName() + "' is not declared within a package!");
			}
		}
	}
}
