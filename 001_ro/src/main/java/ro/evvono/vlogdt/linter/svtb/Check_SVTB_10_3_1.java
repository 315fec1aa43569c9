/*
 * Reports uses of the wild equality operators from issues the parser records, not by walking the
 * model. onProjectLoaded turns on tracking of issue kind 5, onElement returns the recorded issues
 * of that kind grouped by parser path, and messageFor gives each one its text.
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

/**
 * Not Allowed: Wild Equality / Inequality 
 * <br>
 * Operators ==? and !=? are not allowed. 
 */
@CheckDate("2013-05-30")
@CheckID("SVTB.10.3.1")
@CheckName("SVTB.10.3.1")
@CheckTitle("Not Allowed: Wild Equality / Inequality")
@CheckDescription("Operators ==? and !=? are not allowed.\n\nCheck supports pre-waiving.")
public class Check_SVTB_10_3_1 extends AbstractSVTBSimpleIssues {

	public Check_SVTB_10_3_1(OVMProject oVMProject, OVMComplianceCategory category) {
		super(oVMProject, category);
	}
	
	@Override
	public void onProjectLoaded(RfProject aRfProject) {
		// Tracking is requested per issue kind when the project loads; the kind passed here and
		// the kind read in onElement have to be the same number.
		aRfProject.lintTrackP2LInfo(5);
	}
	
	@Override
	protected String messageFor(SVTBIssues issue) {
		// Every issue gets this fixed text; no detail from the issue, such as which of the two
		// operators was used, appears in it.
		return "Wild equality / inequality used";
	}

	@Override
	protected Map<ParserPath, List<SVTBIssues>> onElement() {
		// Must match the kind enabled in onProjectLoaded.
		return project.getSVTBIssuesWithKind(5);
	}

}
