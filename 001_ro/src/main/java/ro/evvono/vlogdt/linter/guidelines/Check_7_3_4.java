/*
 * Reports XVM macro calls followed by a semicolon from parser issues of one numeric kind, rather
 * than walking the model itself. When the project loads, the check asks it to track that kind.
 * onElement later fetches the collected issues per file, drops waived or unresolvable files, and
 * keeps only issues whose text starts with the macro prefix of the project's methodology library.
 * The returned map pairs each kept file with its filtered issue list, and formatInfo supplies the
 * message text around a macro name.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_XVM_7_3_4;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.svtb.AbstractSVTBSimpleParamIssues;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.SVTBIssues;

@CheckVersion("3.1")
@CheckID("XVM.7.3.4")
@CheckName("XVM.7.3.4")
@CheckLabel(labels = {RuleLabel.DEAD_CODE, RuleLabel.MACRO, RuleLabel.VERIFICATION})
@CheckTitle("No semicolon (;) after XVM macros")
@CheckDescription("The XVM macros are designed to be self contained and dont need a closing semicolon."
		+ "In most cases, the semicolon is ignored, but in some cases it causes errors/warnings. "
		+ "Hence using semicolon is discouraged.\n"
		+ "Not allowed example:\n"
		+ "`xvm_object_utils(my_class);\n"
		+ "\nCheck supports auto-correcting.\n"
		+ "Check supports pre-waiving.")
@CheckParameterOverride(name = "maxHitsPerFile", isVisible = false)
@CheckAutofix(Autofix_XVM_7_3_4.class)
public class Check_7_3_4 extends AbstractSVTBSimpleParamIssues {

	public Check_7_3_4(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	@Override
	public void onProjectLoaded(RfProject project) {
		
		// Must stay equal to the issue kind read in onElement below.
		project.lintTrackP2LInfo(112);
	}
	
	@Override
	protected String formatInfo(String _object) {
		return "Macro '" + _object +"' is followed by a semicolon(;)";
	}
		
	@Override
	protected Map<ParserPath, List<SVTBIssues>> onElement() {
	
		Map<ParserPath, List<SVTBIssues>> hits = new HashMap<ParserPath, List<SVTBIssues>>();

		// Same issue kind as registered in onProjectLoaded; a null or empty result yields an empty
		// map.
		Map<ParserPath, List<SVTBIssues>> issues = project.getSVTBIssuesWithKind(112);

		if (issues == null || issues.isEmpty()) {
			return hits;
		}

		for (ParserPath file : issues.keySet()) {

			if (project.getProjectWaivers().isPathWaived(file, this)) {
				continue;
			}

			// Paths the model cannot resolve to a file definition are dropped.
			RfFileDef fileDef = project.getRfProject().getFileDefUsingParserPath(file);
			if (fileDef == null) {
				continue;
			}

			List<SVTBIssues> fileIssues = issues.get(file);

			if (fileIssues == null || fileIssues.isEmpty()) {
				continue;
			}

			// The timeout is checked once per file that has issues.
			checkTimeout();

			List<SVTBIssues> relevantIssues = new ArrayList<SVTBIssues>();

			for (SVTBIssues issue : fileIssues) {
				// The prefix is recomputed for each issue from the project's library kind joined
				// with "_"; issues whose text does not start with it are left out.
				if(issue.getInfo().startsWith(OVMUtils.getMethodologyPrefix(project.getLibraryKind(), "_")))
					relevantIssues.add(issue);
			}

			// A file whose issues are all filtered out still gets an entry, holding an empty list.
			hits.put(file, relevantIssues);
		}

		return hits;
	}
}
