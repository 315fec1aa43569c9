/*
 * Reports constructs that start in one file and end in another, using the issue flow of
 * AbstractSVTBSimpleIssues. When the project loads, the check asks for issue kind 117 to be
 * tracked, and onElement reads back the issues of that same kind grouped by file path, so the two
 * numbers must stay equal.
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
@CheckID("SVTB.2.11")
@CheckName("SVTB.2.11")
@CheckLabel(labels = {RuleLabel.FILE, RuleLabel.PACKAGE, RuleLabel.MODULE,
		RuleLabel.PROGRAM, RuleLabel.INTERFACE, RuleLabel.CLASS,
		RuleLabel.METHOD})

@CheckTitle("Constructs should not cross file boundaries")
@CheckDescription("All language scopes and syntax must complete at file boundaries.\n"
		+ "Otherwise this can cause confusing errors and break compilation, depending on the make flow.\n"
		+ "\n"
		+ "Implementation Notes:\n"
		+ "The linter checks that all packages, modules, programs, interfaces, classes, functions and tasks start and end in the same file.")
@CheckParameterOverride(name = "maxHitsPerFile", isVisible = false)
public class Check_SVTB_2_11 extends AbstractSVTBSimpleIssues {

	public Check_SVTB_2_11(OVMProject ovmProject, OVMComplianceCategory category) {
		super(ovmProject, category);
	}

	@Override
	public void onProjectLoaded(RfProject p) {
		p.lintTrackP2LInfo(117);
	}

	@Override
	protected String messageFor(SVTBIssues issue) {
		// Every issue of this kind gets the same text, whatever its position.
		return "Cross files construction";
	}

	@Override
	protected Map<ParserPath, List<SVTBIssues>> onElement() {
		// Uses the same kind code that onProjectLoaded registers; the map's keys are the files the
		// issues belong to.
		return project.getSVTBIssuesWithKind(117);
	}

	@Override
	public boolean isExcluded(ParserPath path) {
		// No file is excluded from this check by its path.
		return false;
	}

}
