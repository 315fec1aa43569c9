/*
 * Reports every covergroup whose nearest enclosing class, package, module, program, interface or
 * library is not a class or package. runCheck takes the covergroups from the project, drops null
 * entries, non-covergroup elements and waived declarations, then walks enclosing scopes upward
 * from each one. The walk stops at the first class or package, clearing the hit, or at the first
 * module, program, interface or library, keeping it. Reaching the top of the scope chain with
 * neither also keeps the hit.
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
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProgram;

@CheckVersion("23.2.25")
@CheckID("R.1266")
@CheckName("R.1266")
@CheckTitle("Covergroups must be declared either in classes or packages")
@CheckDescription("Either place the declaration of a covergroup in a class or in a package.\n"
		+ "The embedded covergroup is the most straightforward way to use a covergroup in a class.\n"
		+ "However several classes can reuse the same covergroup by placing the covergroup declaration in a package "
		+ "outside of any class and having the classes instantiate the covergroup with appropriate parameters.\n\n"
		+ "Examples:\n\n"
		+ "class test_class;\n"
		+ "    covergroup covergroup_test @ (posedge clk);  // allowed\n"
		+ "    endgroup\n"
		+ "endclass\n\n"
		+ "module test_module;\n"
		+ "    covergroup covergroup_test @ (posedge clk);  // not allowed\n"
		+ "    endgroup\n"
		+ "endmodule\n\n"
		+ "Check supports pre-waiving.")

@CheckLabel(labels = { RuleLabel.FUNCTIONAL_COVERAGE, RuleLabel.COVERGROUP, RuleLabel.CLASS, RuleLabel.PACKAGE,
		RuleLabel.VERIFICATION })
public class Check_R_1266 extends OVMComplianceCheck {

	public Check_R_1266(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		for (RfNamedElement el : project.getAllCovergroups()) {

			// getAllCovergroups yields RfNamedElement values, so null and non-covergroup entries
			// are filtered out before the declaration is read.
			if (el == null || !(el instanceof RfCovergroup)) {
				continue;
			}

			// check for waiver
			if (project.getProjectWaivers().isPathWaived(el.getDeclaration().getParserPath(), this)) {
				continue;
			}

			checkTimeout();

			// covergroups are allowed only inside classes and packages
			RfNamedElement parent = el.getEnclosingScope();

			// Starts as a hit so that a covergroup with no enclosing scope, or whose chain runs
			// out without a class or package, is reported.
			boolean hit = true;
			while (parent != null) {
				// valid covergroup
				if (parent instanceof RfClass || parent instanceof RfPackage) {
					hit = false;
					break;
				}

				// invalid container
				if (parent instanceof RfProgram || parent instanceof RfModule || parent instanceof RfInterface
						|| parent instanceof RfLibrary) {
					// A module, program, interface or library met before any class or package ends
					// the walk; the covergroup is reported once by the final check below.
					break;
				}

				// A scope of any other kind is stepped over and the walk continues with that
				// scope's own enclosing scope.
				parent = parent.getEnclosingScope();
			}

			if (hit) {
				// At most one hit per covergroup, attached to the covergroup element itself.
				addHit(el, "Covergroup '" + el.getName() + "' should be defined inside classes or packages!");
			}

		}
	}
}
