/*
 * Reports each use of 'this.' that the parser recorded as SVTB issues of kind 20. onProjectLoaded
 * asks the project to track that kind when it loads, and onElement later reads issues of the same
 * kind grouped by parser path. The two numbers must therefore stay equal, or nothing is found.
 * messageFor gives the hit text for an issue, and the maxHitsPerFile parameter is hidden from the
 * check's settings.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.SVTBIssues;

@CheckVersion("3.1")
@CheckID("SVTB.7.7")
@CheckName("SVTB.7.7")
@CheckLabel(labels={RuleLabel.CLASS, RuleLabel.VERIFICATION})
@CheckTitle("Use This Pointer Only When Actually Passing a Handle of 'this' class instance")
@CheckDescription("Use the 'this' pointer only when passing a handle of this class instance.\n"
		+ "Since there is a naming convention for members it is not necessary to put 'this.' in front "
		+ "of each member.\n\n"
		+ "Check supports pre-waiving.")
@CheckParameterOverride(name="maxHitsPerFile", isVisible=false)
public class Check_SVTB_7_7 extends AbstractSVTBSimpleIssues {

	public Check_SVTB_7_7(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void onProjectLoaded(RfProject module) {
		module.lintTrackP2LInfo(20);
	}

	@Override
	protected String messageFor(SVTBIssues issue) {
		// The text is the same for every issue, since the issue passed in is not inspected.
		return "'this.' is used!";
	}

	@Override
	protected Map<ParserPath, List<SVTBIssues>> onElement() {
		return project.getSVTBIssuesWithKind(20);
	}

}
