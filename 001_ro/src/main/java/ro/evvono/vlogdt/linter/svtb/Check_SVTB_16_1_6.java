/*
 * Reports bins ranges whose first bound is greater than the second. onProjectLoaded enables
 * tracking of SVTB issue kind 125, and onElement later reads the issues of that same kind per
 * file. onElement keeps only issues whose two recorded bounds parse as integers with the left
 * larger than the right. messageFor gives every kept issue the same text.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
@CheckID("SVTB.16.1.6")
@CheckName("SVTB.16.1.6")
@CheckLabel(labels = { RuleLabel.FUNCTIONAL_COVERAGE, RuleLabel.RANGE,
		RuleLabel.VERIFICATION })
@CheckTitle("Bins ranges must be [low:high]")
@CheckDescription("A range with first value larger than second is empty (LRM 11.4.13).\n\nImplementation Notes:\nLinter only checks constant ranges. It doesn't evaluate expressions.\n\nExamples:\ncovergroup cg1;\n\tcoverpoint m_address {\n\t\tbins m_address1 = {[0:10]}; // allowed\n\t\tbins m_address2 = {[100:0]}; // not allowed\n\t}\nendgroup;\n\nCheck supports pre-waiving.")
@CheckParameterOverride(name = "maxHitsPerFile", isVisible = false)
public class Check_SVTB_16_1_6 extends AbstractSVTBSimpleIssues {

	public Check_SVTB_16_1_6(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void onProjectLoaded(RfProject project) {
		// The kind passed here must match the one onElement requests from getSVTBIssuesWithKind,
		// or no issues would be recorded for it.
		project.lintTrackP2LInfo(125);
	}

	@Override
	protected String messageFor(SVTBIssues issue) {
		return "Wrong [high:low] range in bins specification!";
	}

	@Override
	protected Map<ParserPath, List<SVTBIssues>> onElement() {
		Map<ParserPath, List<SVTBIssues>> toReturn = new HashMap<ParserPath, List<SVTBIssues>>();
		Map<ParserPath, List<SVTBIssues>> filesMap = project.getSVTBIssuesWithKind(125);

		for (ParserPath fileLoc : filesMap.keySet()) {
			// Skips waived files, files without a file definition in the project, and files with
			// no recorded issues. Every other file gets a list of kept issues, which may be empty.
			if (isExcluded(fileLoc)) {
				continue;
			}

			if (project.getRfProject().getFileDefUsingParserPath(fileLoc) == null) {
				continue;
			}

			List<SVTBIssues> list = filesMap.get(fileLoc);
			if (list == null || list.isEmpty()) {
				continue;
			}

			checkTimeout();

			List<SVTBIssues> toKeep = new ArrayList<SVTBIssues>();

			for (SVTBIssues issue : list) {
				// The issue's info and additional info carry the left and right bound text of the
				// range.
				String leftRange = issue.getInfo();
				String rightRange = issue.getAdditionalInfo();
				if (isRangeInverted(leftRange, rightRange)) {
					toKeep.add(issue);
				}
			}

			toReturn.put(fileLoc, toKeep);
		}

		return toReturn;
	}

	// Compares only bounds that Integer.parseInt accepts. Null bounds, expressions, sized or based
	// literals and values beyond int range all return false. Example: "100" and "0" give true,
	// while "0" and "10" or "5" and "5" give false.
	protected boolean isRangeInverted(String left, String right) {
		if (left == null || right == null) {
			return false;
		}

		int leftInt;
		int rightInt;

		try {
			leftInt = Integer.parseInt(left);
			rightInt = Integer.parseInt(right);
		} catch (NumberFormatException e) {
			// don't deal with non integer ranges
			return false;
		}

		if (leftInt > rightInt) {
			return true;
		}

		return false;
	}

}
