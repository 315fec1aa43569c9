/*
 * Reports lines with bad indentation, found as character-level SVTB issues of kind 48.
 * onProjectLoaded tracks that kind, onElement asks the project for character issues of the same
 * kind using the default SVTBCharParser configuration and passing this check along, and messageFor
 * returns one fixed text for every issue.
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
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.utils.SVTBCharParser;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.SVTBIssues;

/**
 * The maxHitsPerFile parameter is overridden with isVisible=false for this check only.
 */
@CheckDate("2013-05-30")
@CheckID("SVTB.1.2")
@CheckName("SVTB.1.2")
@CheckTitle("Indent the statements contained within a block")
@CheckDescription("Statements contained within a block must be indented.\n" + 
		"Methods contained within a block also must be indented.\n" + 
		"Blocks include: class, interface, clocking, task, function, case, begin/end etc.\n" + 
		"\n" + 
		"Check supports pre-waiving.")
@CheckParameterOverride(name="maxHitsPerFile", isVisible=false)
public class Check_SVTB_1_2 extends AbstractSVTBSimpleIssues {
	
	public Check_SVTB_1_2(OVMProject prj, OVMComplianceCategory category) {
		super(prj, category);
	}
	 
	@Override
	public void onProjectLoaded(RfProject rfProject) {
		rfProject.lintTrackP2LInfo(48);
	}
	 
	@Override
	protected String messageFor(final SVTBIssues i) {
		// The issue argument is not read, so all hits share this text.
		return "Line with bad indentation";
	}
	 
	@Override
	protected Map<ParserPath, List<SVTBIssues>> onElement() {
		// Unlike the other kind-based checks here, which call getSVTBIssuesWithKind, this goes
		// through getSVTBCharIssuesWithKind with a parser configuration and the check itself as
		// extra arguments; kind 48 must match onProjectLoaded.
		return project.getSVTBCharIssuesWithKind(SVTBCharParser.Config.DEFAULT, 48, this);
	}

}
