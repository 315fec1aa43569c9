/*
 * Reports each class whose enclosing scope is a package and whose declaration sits in the same
 * file as that package's declaration. runCheck loops over every project class and skips three
 * kinds: classes not enclosed by an RfPackage, classes where either declaration lacks a parser
 * path, and classes whose path is waived. A remaining class gets a hit when the path strings of
 * the two parser paths are equal.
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;

@CheckVersion("21.1.38")
@CheckID("R.1054")
@CheckName("R.1054")
@CheckLabel(labels = { RuleLabel.FILE, RuleLabel.PACKAGE, RuleLabel.DIRECTIVE })
@CheckTitle("Use `include directives within a package to allow each class to be placed in a separate file")
@CheckDescription("It is good practice to use `include directives within a package, as opposed to "
		+ "having all the classes in one very large package file.\n\n"
		+ "Check supports pre-waiving.")

public class Check_R_1054 extends OVMComplianceCheck {
	
	public Check_R_1054(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	@Override
	public void runCheck() {
		for (RfClass rc : project.getAllClasses()) {
			// Runs the timeout check once per class, before any filtering.
			checkTimeout();
			RfNamedElement enclosingScope = rc.getEnclosingScope();
			if (enclosingScope == null) {
				continue;
			}
			if( !(enclosingScope instanceof RfPackage)) {
				continue;
			}
			ParserPath pp1 = rc.getDeclaration().getParserPath();
			ParserPath pp2 = enclosingScope.getDeclaration().getParserPath();
			
			if (pp1 == null || pp2 == null) {
				continue;
			}
			
			// The waiver lookup uses the class's own path, not the package's.
			if (project.getProjectWaivers().isPathWaived(pp1, this)) {
                // this class is waived
                continue;
            }
			// A null class path never matches, so such a class is not reported; e.g. class c and
			// package p both declared in pkg.sv give equal paths and one hit.
			if (pp1.path != null && pp1.path.equals(pp2.path)) {
				addHit(rc,"Class "+rc.getFullName()+" not declared in its own separate file!");
			}
		}
	}
}
