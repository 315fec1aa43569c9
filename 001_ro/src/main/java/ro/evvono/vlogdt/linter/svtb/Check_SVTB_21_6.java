package ro.evvono.vlogdt.linter.svtb;

import java.util.Collection;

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
import ro.evvono.vlogdt.model.reflection.ImportInfo;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("17.1.24")
@CheckID("SVTB.21.6")
@CheckName("SVTB.21.6")
@CheckLabel(labels = {RuleLabel.PACKAGE, RuleLabel.IMPORT})
@CheckTitle("Do not use import at compilation unit scope")
@CheckDescription("Do not use import at compilation unit scope because doing so would make any imported types visible across all namespaces.\n\n"
		+ "Examples:\n\n"
		+ "package A;\n" + "endpackage\n\n"
		+ "package B;\n" + "\timport A::*; // allowed\n" + "endpackage\n\n"
		+ "import A::*; // not allowed, import in global scope\n\n"
		+ "Check supports pre-waiving."
		)
public class Check_SVTB_21_6 extends OVMComplianceCheck {

	public Check_SVTB_21_6(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	@Override
	public void runCheck() {
		Collection<RfNamedElement> projectElems = project.getRfProject().getMembers();
		// A null or empty member collection produces no hits.
		if (projectElems == null || projectElems.isEmpty()) {
			return;
		}
		
        for (RfNamedElement element : projectElems) {
        	// The timeout is polled once per member, before any work on that member.
        	checkTimeout();
        	if (isWaived(element.getFile())) {
        		continue;
        	}
        	
        	for (ImportInfo imp: element.getAllImportDeclarations()) {
        		// An import without a parser path has no location to attach a hit to, so it is
        		// skipped.
        		if (imp.getParserPath() == null) {
        			continue;
        		}
        		addHit(imp.getParserPath(), imp.getLine(), "Import '" + imp.getResolvedName() + "' in global scope!", null);
        	}
        	
        }
	}
	
	private boolean isWaived(RfFileDef rf) {
		// A member without a file cannot be matched against path waivers, so it is treated as not
		// waived.
		if (rf == null) {
			return false;
		}
		return project.getProjectWaivers().isPathWaived(rf.getParserPath(), this);
	}

}
