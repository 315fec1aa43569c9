/*
 * Flags every class whose enclosing scope is itself a class. runCheck iterates over all project
 * classes, skips those whose file is waived for this check, and checkInnerClass reports one hit
 * per nested class, naming both the inner and the outer full name.
 */
package ro.evvono.vlogdt.linter.svtb;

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
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("15.1.41")
@CheckID("SVTB.7.23")
@CheckName("SVTB.7.23")
@CheckLabel(labels = { RuleLabel.CLASS, RuleLabel.VERIFICATION })
@CheckTitle("Do not declare classes inside classes")
@CheckDescription("It is not recommended to declare inner classes.\n\nExamples:\n\nclass c1;\n\tclass c2; // not allowed\n\tendclass\nendclass\n\nclass c3; // allowed\nendclass\n\n"
	+ "Check supports pre-waiving."
		)

public class Check_SVTB_7_23 extends OVMComplianceCheck {

	public Check_SVTB_7_23(OVMProject project, OVMComplianceCategory ovmComplianceCategory) {
		super(project, ovmComplianceCategory);
	}

	@Override
	public void runCheck() {
		
		for ( RfClass cls : project.getAllClasses() ) {
			if (isExcludedFile(cls.getFile())) {
				continue;
			}
			
			checkInnerClass(cls);
		}
	}

	private void checkInnerClass(RfClass cls) {
		checkTimeout();
	
		RfNamedElement enclosingClass = cls.getEnclosingScope();
		if ( enclosingClass instanceof RfClass ) {
			addHit(cls, "Class '" + cls.getFullName() + "' declared inside class '"
					+ enclosingClass.getFullName() + "'!");
		}
	}
	
	private boolean isExcludedFile(RfFileDef file) {
		
		// A class with no file is never treated as excluded, so it is still checked.
		if (file == null) {
			return false;
		}
		
		// The waiver lookup uses the file's parser path and this check instance.
		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);	
	}
}
