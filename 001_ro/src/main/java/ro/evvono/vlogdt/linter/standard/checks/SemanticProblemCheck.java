/*
 * Reports the semantic errors and semantic warnings that the DVTProblemManager records for the
 * project, optionally narrowed by ID. initParameters must run before reportTimeouts; it fills
 * enabledSeverities from the show parameter and rejects setting includeIDs and excludeIDs
 * together. reportTimeouts collects both kinds and runs the inherited filterProblems. It then
 * tests each message against one compiled regex built from the non-empty ID list, keeping matches
 * for includeIDs and dropping them for excludeIDs.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.DVTProblemMatcher;
import ro.evvono.dvt.model.problems.Severity;
import ro.evvono.dvt.model.problems.VlogProblemKinds;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;

@CheckVersion("17.1.10")
@CheckID("SEMANTIC_PROBLEM")
@CheckName("SEMANTIC_PROBLEM")
@CheckLabel(labels = { RuleLabel.COMPILATION })
@CheckTitle("Semantic Problems")
@CheckDescription("This check shows the semantic problems reported during compilation.")
@CheckParameterOverride(name = "showFailureDetails", description = "When true, show each semantic compilation problem, when false, only show that there are problems.", defaultValue = "true")
public class SemanticProblemCheck extends AbstractCompilationErrorCheck {
	
	// When non-empty, only problems whose raw message begins with one of these IDs and a colon are
	// reported; in reportTimeouts this list takes precedence over excludedIds.
	@CheckParameter(name = "includeIDs", description = "Comma separated list of included semantic problem check IDs. "
			+ "This parameter cannot be used together with the <excludeIDs> parameter. "
			+ "When empty, all IDs will be included.", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "")
	public HashSet<String> includedIds;
	
	@CheckParameter(name = "excludeIDs", description = "Comma separated list of excluded semantic problem check IDs. "
			+ "This parameter cannot be used together with the <includeIDs> parameter. "
			+ "When empty, no IDs will be excluded.", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "")
	public HashSet<String> excludedIds;
	
	@Override
	public String onElement() {
		return "There are semantic compilation problems!";
	}
	
	public SemanticProblemCheck(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	@Override
	public void initParameters() {
		super.initParameters();
		
		for (String s : showSeverities) {
			Severity sev = Severity.from(s);
			if (sev == null) {
				addConfigError("Invalid value: " + s + " for 'show' parameter", true);
			} else {
				enabledSeverities.add(sev);
			}
		}
		
		if ((!includedIds.isEmpty()) && (!excludedIds.isEmpty())) {
			addConfigError("Parameter 'includeIDs' cannot be used together with 'excludeIDs'!", true);
		}
	}
	
	@Override
	public String extractMessage(DVTProblem p) {
		return p.getMessage();
	}
	
	@Override
	public List<DVTProblem> reportTimeouts() {
		// Generates the regex for comparison from the included or excluded IDs;
		// the message may span two lines
		StringBuilder included = new StringBuilder();
		// With excludedIds {W1} the finished pattern is ^(W1):.*\n?.*$. Because . stops at a line
		// terminator and no MULTILINE flag is set, the optional \n lets a message of up to two
		// lines match, while a three-line message does not.
		included.append("^(");
		int count = 0;
		if (!includedIds.isEmpty()) {
			for (String s : includedIds) {
				if (count > 0) {
					included.append("|");
				}
				
				count++;
				included.append(s);
			}
			
		} else if (!excludedIds.isEmpty()) {
			for (String s : excludedIds) {
				if (count > 0) {
					included.append("|");
				}
				
				count++;
				included.append(s);
			}
		}
		included.append("):.*\n?.*$");
		
		List<DVTProblem> allRes = new ArrayList<DVTProblem>();
		// Only the two semantic kinds are queried; a null result for either is skipped rather than
		// added.
		Collection<DVTProblem> resExp = DVTProblemManager.getInstance().getProblems(getEclipseProject(),
				DVTProblemMatcher.create().withKind(VlogProblemKinds.semanticErrorKind.getId()), null);
		Collection<DVTProblem> warnings = DVTProblemManager.getInstance().getProblems(getEclipseProject(),
				DVTProblemMatcher.create().withKind(VlogProblemKinds.semanticWarningKind.getId()), null);
		
		if (resExp != null) {
			allRes.addAll(resExp);
		}
		
		if (warnings != null) {
			allRes.addAll(warnings);
		}
		
		List<DVTProblem> tempList = filterProblems(allRes, false);
		
		// The pattern is compiled once, after filtering, and reused for every problem; with both
		// lists empty it is compiled from ^():.*\n?.*$ but never consulted.
		Pattern checkPattern = Pattern.compile(included.toString());
		allRes.clear();
		for (DVTProblem p : tempList) {
			
			Matcher m = checkPattern.matcher(extractMessage(p));
			// Example: for includedIds {E1}, 'E1: undeclared id' matches and is kept, while 'E7:
			// undeclared id' is skipped; find() with the ^ and $ anchors still ties the match to
			// the start and end of the message.
			if (!includedIds.isEmpty()) {
				if (!m.find()) {
					continue;
				}
			} else if (!excludedIds.isEmpty()) {
				if (m.find()) {
					continue;
				}
			}
			allRes.add(p);
		}
		
		return allRes;
	}
}
