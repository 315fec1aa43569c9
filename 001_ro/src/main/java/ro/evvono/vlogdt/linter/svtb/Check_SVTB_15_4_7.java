/*
 * Reports each SVTB issue of kind 6 recorded by the parser with the text 'Randcase used'. Three
 * overrides of AbstractSVTBSimpleIssues cooperate: onProjectLoaded asks the project to track kind
 * 6, onElement returns the recorded issues of that same kind keyed by parser path, and messageFor
 * supplies the hit text.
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
@CheckID("SVTB.15.4.7")
@CheckName("SVTB.15.4.7")
@CheckTitle("Not Allowed: randcase")
@CheckDescription("Limit randomization to transaction class based randomization.\n" + 
		"\n" + 
		"Check supports pre-waiving.")
public class Check_SVTB_15_4_7 extends  AbstractSVTBSimpleIssues {
	
	public Check_SVTB_15_4_7(OVMProject prj,
			OVMComplianceCategory category) {
		super(prj, category);
	}
	
	@Override
	public void onProjectLoaded(RfProject rfProject) {
		// The kind tracked here must stay equal to the kind read in onElement, or the lookup
		// finds nothing.
		rfProject.lintTrackP2LInfo(6);
	}	
	
	@Override
	protected String messageFor(final SVTBIssues issue) {
		// The issue argument is ignored, so every hit of this check carries the same text.
		return "Randcase used";
	}
	
	@Override
	protected Map<ParserPath, List<SVTBIssues>> onElement() {
		// No filtering happens here, unlike Check_SVTB_22_1; the project's map is returned as it
		// comes.
		return project.getSVTBIssuesWithKind(6);
	}
}
