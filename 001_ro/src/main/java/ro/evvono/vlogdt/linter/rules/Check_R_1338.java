/*
 * Flags rand or randc variables of real type by reusing the traversal of the parent check.
 * runCheck feeds every class, struct and union of the project to the inherited visitor. The
 * overridden isRealType narrows a match to elements that are both random and real, and onElement
 * supplies the text " rand" to the inherited logic.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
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
import ro.evvono.vlogdt.model.reflection.RfStruct;

@CheckVersion("24.1.19")
@CheckID("R.1338")
@CheckName("R.1338")
@CheckLabel(labels = { RuleLabel.RANDOMIZATION, RuleLabel.FIELD})
@CheckTitle("Do not declare rand real variables")
@CheckDescription("This check flags any rand real variables declared in the project.\n"
		+ "Some simulators do not support real type for rand variables.\n\n"
		+ "Examples:\n"
		+ "rand real a; // not allowed\n"
		+ "rand real b; // not allowed\n\n"
		+ "Check supports pre-waiving." )
public class Check_R_1338 extends Check_R_1002 {

	public Check_R_1338(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		RfClass[] classes = project.getRfProject().getAllClasses();
		// A null array means nothing to visit, so that group is skipped.
		if( classes != null ) {
			for(RfClass rc : classes) {
				rc.accept(null, visitor);
			}
		}

		// Structs and unions are visited the same way as classes, because fields can also be
		// declared there.
		RfStruct[] structs = project.getRfProject().getAllStructsUnions();
		if( structs != null ) {
			for(RfStruct rc : structs) {
				rc.accept(null, visitor);
			}
		}

	}

	@Override
	public String onElement() {
		return " rand";
	}

	@Override
	public boolean isRealType(RfNamedElement element) {
		// Both rand and randc count. A plain real field without either qualifier returns false and
		// is not flagged.
		if( (element.isRand() || element.isRandc()) && hasRealType(element) ) {
			return true;
		}
		return false;
	}

}
