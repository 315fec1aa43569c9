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
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

@CheckVersion("3.1.6")
@CheckID("SVTB.23.1")
@CheckName("SVTB.23.1")
@CheckLabel(labels = RuleLabel.DPI )
@CheckTitle("DPI is deprecated, use DPI-C instead")
@CheckDescription("The dpi_spec_string DPI is deprecated and should be replaced with 'DPI-C'."
		+ "Use of the DPI-C string may require changes in the DPI application's C code.\n\n"
		+ "Check supports pre-waiving.")
public class Check_SVTB_23_1 extends OVMComplianceCheck {

	public Check_SVTB_23_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
        // Functions and tasks are merged into one list so a single loop serves both.
        NullProtectedList<RfNamedElement> elems = new NullProtectedList<>();
        elems.addAll(project.getAllFunctions());
        elems.addAll(project.getAllTasks());
        for (RfNamedElement elem: elems) {
        	checkTimeout();
        	if (elem == null  || elem instanceof RfFunction == false) {
        		continue;
        	}
        	if (isWaived(elem.getFile())) {
        		continue;
        	}
        	String name = elem.getName();
        	if (name == null) {
        		continue;
        	}
        	
        	RfFunction rf = (RfFunction)elem;
        	if (!rf.isDPI()) {
        		continue;
        	}
        	
        	String kind = null;
        	// Import declarations are read through the import kind and all others through the
        	// export kind, so exactly one of the two is consulted.
        	if (rf.isImportDPI()) {
        		kind = rf.getImportDPIKind();
        	} else {
        		kind = rf.getExportDPIKind();
        	}
        	if (kind != null) {
        		// Trimming lets a kind written with surrounding spaces still match, so ' DPI '
        		// becomes 'DPI' and is hit. The exact, case-sensitive comparison below leaves
        		// 'DPI-C' and any other value unreported.
        		kind = kind.trim();
        	}
        	if ("DPI".equals(kind)) {
        		addHit(elem, "The dpi_spec_string 'DPI' is deprecated and should be replaced with 'DPI-C' for '" + name + "'!");
        	}
        	
        }
	}
	
	private boolean isWaived(RfFileDef rf) {
		// An element with no file is never treated as waived.
		if (rf == null) {
			return false;
		}
		return project.getProjectWaivers().isPathWaived(rf.getParserPath(), this);
	}

}
