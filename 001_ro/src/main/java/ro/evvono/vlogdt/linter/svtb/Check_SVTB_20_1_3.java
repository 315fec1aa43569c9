/*
 * Reports the clocking-block naming issues that the parser records as SVTB issues of kind 18, with
 * the text 'Clocking block must have _cb suffix'. The suffix itself is not tested here;
 * onProjectLoaded registers kind 18 for tracking, onElement returns the recorded issues of that
 * kind keyed by parser path, and messageFor supplies the text.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDate;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.SVTBIssues;

@CheckDate("2013-05-30")
@CheckID("SVTB.20.1.3")
@CheckName("SVTB.20.1.3")
@CheckTitle("Name all clocking blocks with _cb Suffix")
@CheckDescription("This reminds the user that these signals are being driven / monitored through a clocking block - rather than directly / asynchronously within the interface.\n" + 
		"\n" + 
		"Check supports pre-waiving.")
public class Check_SVTB_20_1_3 extends AbstractSVTBSimpleIssues {
	
	public Check_SVTB_20_1_3(OVMProject prj,
			OVMComplianceCategory category) {
		super(prj, category);
	}
	
	@Override
	public void onProjectLoaded(RfProject rfProject) {
		// Kept equal to the kind read in onElement; changing one number without the other breaks
		// the pairing.
		rfProject.lintTrackP2LInfo(18);
	}
	
	@Override
	protected String messageFor(final SVTBIssues issue) {
		// Same text for every issue, whatever the argument.
		return "Clocking block must have _cb suffix";
	}
	 
	@Override
	protected Map<ParserPath, List<SVTBIssues>> onElement() {
		// The project's map is returned without any filtering.
		return project.getSVTBIssuesWithKind(18);
	}
	
}
