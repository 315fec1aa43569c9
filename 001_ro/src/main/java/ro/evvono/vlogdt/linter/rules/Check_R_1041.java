/*
 * Reports every `timescale directive the parser records in imported files as a lint hit.
 * onProjectLoaded asks the project to track issues of kind 37, and runCheck later fetches all
 * issues of that kind at once, as a map from file to issue list. Each imported file that is not
 * waived gets one hit per issue that carries info text. The hit is placed at the issue's line with
 * its reparse info, and whitespace runs in the text are collapsed so the message stays on one
 * line.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.SVTBIssues;

@CheckVersion("21.1.33")
@CheckID("R.1041")
@CheckName("R.1041")
@CheckLabel(labels = { RuleLabel.GLOBAL, RuleLabel.DIRECTIVE, RuleLabel.FILE, RuleLabel.TIMESCALE })
@CheckTitle("Do not use timescale in the compiled files")
@CheckDescription(
		"A file should not include a globally scoped `timescale declaration. "
		        + "It is recommended to pass the timescale through the argument files."
				+ "\nExamples:"
				+ "\nfile.sv:"
				+ "\n`timescale 1ns/1ns // not allowed"
				+ "\n"
				+ "\nfilelist.f:"
				+ "\n-timescale 1ns/1ns // allowed"
				+ "\n"
				+ "\nCheck supports pre-waiving."
		)
public class Check_R_1041 extends OVMComplianceCheck {
	public Check_R_1041(OVMProject i_project, OVMComplianceCategory i_category) {
		super(i_project, i_category);
	}

	// runCheck queries the same issue kind, so the two numbers must change together.
	@Override
	public void onProjectLoaded(RfProject i_project) {
		// issue kind of the `timescale directives
		i_project.lintTrackP2LInfo(37);
	}

	@Override
	public void runCheck() {
		HashSet<ParserPath> paths = project.getAllImportedFiles();
		// With no imported files there is nothing to match issues against, so the issue map is not
		// fetched.
		if ( paths.isEmpty() ) {
			return;
		}
		// Get issues of all files at once
		Map<ParserPath, List<SVTBIssues>> l_issuesEncountered = project.getSVTBIssuesWithKind(37);
		for ( ParserPath path : paths ) {
			checkTimeout();
			// A waived file is skipped before its issues are read, so none of them is reported.
			if ( isWaived(path) ) {
				continue;
			}
			// Files without such issues are absent from the map, and get then yields null.
			List<SVTBIssues> l_issuesForFile = l_issuesEncountered.get(path);
			if ( l_issuesForFile != null && !l_issuesForFile.isEmpty() ) {
				for ( SVTBIssues issue : l_issuesForFile ) {
					String info = issue.getInfo();
					// Issues without info text are skipped, so no hit reads 'null'.
					if ( info == null ) {
						continue;
					}
					// For example info "1ns  /\n1ns" becomes "1ns / 1ns".
					info = whitespacePattern.matcher(info).replaceAll(" ");
					addHit(path, issue.getLine(), "Timescale '" + info + "' used!", issue.getReparseInfo());
				}
			}
		}
	}

	public boolean isWaived(ParserPath i_path) {
		return project.getProjectWaivers().isPathWaived(i_path, this);
	}

	// ---------------------------------------------------------------------------------------------
	// private section
	// ---------------------------------------------------------------------------------------------

	/**
	 * Used to replace all white spaces with one space
	 */
	private static final Pattern whitespacePattern = Pattern.compile("\\s+");
}
