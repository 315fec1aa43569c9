/*
 * Reports modport naming issues recorded by the parser as SVTB issues of kind 19, with the text
 * 'Modport must have _mp suffix'. No name is inspected in this class: onProjectLoaded registers
 * kind 19, onElement returns the issues of that kind grouped by parser path, and messageFor gives
 * the message.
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
@CheckID("SVTB.20.1.4")
@CheckName("SVTB.20.1.4")
@CheckTitle("Name all modports with _mp Suffix")
@CheckDescription("This makes it clear that the interface selection is a modport when the modport is used.\n" + 
		"\n" + 
		"Check supports pre-waiving.")
public class Check_SVTB_20_1_4 extends AbstractSVTBSimpleIssues {
	
	public Check_SVTB_20_1_4(OVMProject prj,
			OVMComplianceCategory category) {
		super(prj, category);
	}
	
	@Override
	public void onProjectLoaded(RfProject rfProject) {
		// Must match the kind passed to getSVTBIssuesWithKind in onElement.
		rfProject.lintTrackP2LInfo(19);
	}
	 
	@Override
	protected String messageFor(final SVTBIssues issue) {
		// The argument is ignored, so every hit reads the same.
		return "Modport must have _mp suffix";
	}
	
	@Override
	protected Map<ParserPath, List<SVTBIssues>> onElement() {
		// Returned unfiltered, straight from the project.
		return project.getSVTBIssuesWithKind(19);
	}
}
