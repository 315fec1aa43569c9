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

@CheckVersion("17.1.26")
@CheckID("SVTB.25.11")
@CheckName("SVTB.25.11")
@CheckLabel(labels = {RuleLabel.COMMENT, RuleLabel.MACRO})
@CheckTitle("Do not use // comments in macro definitions using line continuation.")
@CheckDescription("Do not use // comments in macro definitions using line continuation.\n\n"
		+ "Examples:\n"
		+ "`define D // first comment (NOT allowed)\n"
		+ "\tfunction void XX(); // second comment (NOT allowed) \\\n"
		+ "\t\t$display(\"HELLO\"); // third comment (NOT allowed) \\\n"
		+ "\tendfunction // last comment (allowed)\n\n"
		+ "Check supports pre-waiving.")
@CheckParameterOverride(name = "maxHitsPerFile", isVisible = false)
public class Check_SVTB_25_11 extends AbstractSVTBSimpleIssues {

	public Check_SVTB_25_11(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void onProjectLoaded(RfProject rfProj) {
		// 133 is the issue kind tracked for single line comments in macros
		rfProj.lintTrackP2LInfo(133);
	}
	
	@Override
	protected String messageFor(SVTBIssues issue) {
		return "Single line comments are not allowed!";
	}

	@Override
	protected Map<ParserPath, List<SVTBIssues>> onElement() {
		Map<ParserPath, List<SVTBIssues>> invalidComments = project.getSVTBIssuesWithKind(133);
		return invalidComments;
	}
	
	@Override
	public void runCheck() {
		Map<ParserPath, List<SVTBIssues>> problems = onElement();
		for (Map.Entry<ParserPath, List<SVTBIssues>> ent: problems.entrySet()) {
			ParserPath pp = ent.getKey();
			if (isExcluded(pp)) {
				continue;
			}
			List<SVTBIssues> is = ent.getValue();
			if (is == null) {
				continue;
			}
			// The counter restarts for each file, so the cap applies per file, not to the whole
			// project.
			int hitsInFile = 0;
			checkTimeout();
			for (SVTBIssues i: is) {
				String msg = messageFor(i);
				addHit(pp, i.getLine()-1, msg, i.getReparseInfo());
				hitsInFile++;
				// A maxHitsPerFile of -1 means no limit. With a limit of 3 and five issues in a
				// file, the loop stops after the third hit.
				if (maxHitsPerFile != -1 && hitsInFile >= maxHitsPerFile) {
					break;
				}
			}
		}
	}

}
