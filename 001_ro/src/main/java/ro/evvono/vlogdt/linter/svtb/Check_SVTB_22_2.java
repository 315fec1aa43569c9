package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.HashMap;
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

@CheckVersion("18.1.27")
@CheckID("SVTB.22.2")
@CheckName("SVTB.22.2")
@CheckLabel(labels = RuleLabel.GENERATE)
@CheckTitle("Do not use explicit generate blocks")
@CheckDescription("Do not use explicit generate blocks.\n"
		+ "All tools should support now implicit generate blocks, therefore using generate / endgenerate is not required anymore.\n\n"
		+ "Examples:\n\n"
		+ "module top;\n"
		+ "\tbit [7:0] a;\n\n"
		+ "\tgenerate // not allowed\n"
		+ "\t\tassign a = 1;\n"
		+ "\tendgenerate\n\n"
		+ "\tgenvar j;\n"
		+ "\tfor (j = 1; j < 3; j++) begin // allowed\n"
		+ "\tend\n"
		+ "endmodule\n\n"
		+ "Check supports pre-waiving.")
@CheckParameterOverride(name = "maxHitsPerFile", isVisible = false)
public class Check_SVTB_22_2 extends AbstractSVTBSimpleIssues {

	public Check_SVTB_22_2(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void onProjectLoaded(RfProject rfProj) {
		// 8 is the issue kind tracked for explicit generate blocks
		rfProj.lintTrackP2LInfo(8);
	}

	@Override
	protected String messageFor(SVTBIssues issue) {
		return "Explicit generate block found!";
	}

	@Override
	protected Map<ParserPath, List<SVTBIssues>> onElement() {
		Map<ParserPath, List<SVTBIssues>> explicit = project.getSVTBIssuesWithKind(8);
		
		// A fresh map is returned even when no issues were recorded, so callers never get null
		// from this method.
		Map<ParserPath, List<SVTBIssues>> ret = new HashMap<>();
		
		if (explicit == null || explicit.isEmpty()) {
			return ret;
		}
		
		for (Map.Entry<ParserPath, List<SVTBIssues>> ent: explicit.entrySet()) {
			ParserPath pp = ent.getKey();
			// Excluded files get no entry at all in the result.
			if (isExcluded(pp)) {
				continue;
			}
			
			List<SVTBIssues> is = ent.getValue();
			if (is == null || is.isEmpty()) {
				continue;
			}
			checkTimeout();
			// Any file with a non-empty issue list gets an entry, and that entry stays empty when
			// none of its issues has carry 1.
			List<SVTBIssues> allowedIssues = ret.get(pp);
			if (allowedIssues == null) {
				allowedIssues = new ArrayList<>();
				ret.put(pp, allowedIssues);
			}
			
			for (SVTBIssues brokenIssue: is) {
				// Only issues with carry equal to 1 are kept; for example, issues with carries 1,
				// 0, 1 leave two entries for that file.
				if (brokenIssue.getCarry() == 1) {
					allowedIssues.add(brokenIssue);
				}
			}
			
			
		}
		return ret;
	}

}
