/*
 * Reports compilation problems of four kinds for the project: syntax errors, syntax warnings,
 * semantic errors and semantic warnings. initParameters must run before reportTimeouts, because it
 * turns the show parameter into enabledSeverities and rejects a configuration that sets both
 * includeIDs and excludeIDs. reportTimeouts gathers the four kinds from the shared
 * DVTProblemManager and passes them through the inherited filterProblems. It then keeps or drops
 * each problem by matching its extracted message against a regex built from whichever ID list is
 * non-empty. With both lists empty, every problem returned by filterProblems is kept.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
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
import ro.evvono.vlogdt.linter.base.annotations.CheckParametersOverrides;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;

@CheckVersion("3.1")
@CheckID("NON_STANDARD")
@CheckName("NON_STANDARD")
@CheckLabel(labels = { RuleLabel.COMPILATION })
@CheckTitle("Non Standard Constructs")
@CheckDescription("This check shows the non-standard constructs reported during compilation.\n" +
		"By default all the non-standard failures will be shown.\n" +
		"If the <includeIDs> parameter is specified, only the failures "
		+ "matching the specified IDs will be shown.\n"
		+ "If the <excludeIDs> parameter is specified, all the failures "
		+ "except for those matching the specified IDs will be shown.\n"
		+ "The <includeIDs> parameter cannot be used together with the <excludeIDs> parameter.")
@CheckParametersOverrides({
		@CheckParameterOverride(name = "showFailureDetails", description = "When true, show each non-standard construct, when false, only show that there are problems.", defaultValue = "true"),
		@CheckParameterOverride(name = "show", defaultValue = "ERROR, WARNING, INFO") })
public class NonStandardCheck extends AbstractCompilationErrorCheck {
	
	// Parsed from the comma-separated includeIDs value; when non-empty, only problems whose
	// message begins with one of these IDs followed by a colon are reported.
	@CheckParameter(name = "includeIDs", description = "Comma separated list of included non standard check IDs. "
			+ "This parameter cannot be used together with the <excludeIDs> parameter. "
			+ "When empty, all IDs will be included.", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "")
	public HashSet<String> includedIds;
	
	// Parsed from excludeIDs and consulted only when includedIds is empty; then any problem whose
	// message begins with one of these IDs and a colon is dropped.
	@CheckParameter(name = "excludeIDs", description = "Comma separated list of excluded non standard check IDs. "
			+ "This parameter cannot be used together with the <includeIDs> parameter. "
			+ "When empty, no IDs will be excluded.", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "")
	public HashSet<String> excludedIds;
	
	@Override
	public String onElement() {
		return "Found non-standard constructs!";
	}
	
	public NonStandardCheck(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	@Override
	public void initParameters() {
		super.initParameters();
		
		// Each show entry, by default ERROR, WARNING and INFO, is mapped to a Severity; an unknown
		// name becomes a config error and is left out, while the valid names still take effect.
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
	public List<DVTProblem> reportTimeouts() {
		String regex = "";
		// Build the regex from the included or excluded IDs
		StringBuilder included = new StringBuilder();
		// One builder serves both lists, joined with '|', so includedIds {A, B} yields ^(A|B):.*$,
		// with HashSet order deciding which ID comes first; IDs are appended unescaped, so regex
		// metacharacters inside an ID keep their regex meaning.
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
		included.append("):.*$");
		regex = included.toString();
		
		List<DVTProblem> allRes = new ArrayList<DVTProblem>();
		// Each kind is queried separately, and a null collection from the manager is skipped below
		// rather than added.
		Collection<DVTProblem> resDivAll = DVTProblemManager.getInstance().getProblems(getEclipseProject(),
				DVTProblemMatcher.create().withKind(VlogProblemKinds.syntaxErrorKind.getId()),
				null);
		Collection<DVTProblem> resNonDivAll = DVTProblemManager.getInstance().getProblems(getEclipseProject(),
				DVTProblemMatcher.create().withKind(VlogProblemKinds.syntaxWarningKind.getId()),
				null);
		Collection<DVTProblem> resExp = DVTProblemManager.getInstance().getProblems(getEclipseProject(),
				DVTProblemMatcher.create().withKind(VlogProblemKinds.semanticErrorKind.getId()),
				null);
		Collection<DVTProblem> warnings = DVTProblemManager.getInstance().getProblems(getEclipseProject(),
				DVTProblemMatcher.create().withKind(VlogProblemKinds.semanticWarningKind.getId()), null);
		
		if (resExp != null) {
			allRes.addAll(resExp);
		}
		
		if (warnings != null) {
			allRes.addAll(warnings);
		}
		
		if (resDivAll != null) {
			allRes.addAll(resDivAll);
		}
		
		if (resNonDivAll != null) {
			allRes.addAll(resNonDivAll);
		}
		
		// The inherited filter runs first; allRes is then cleared and refilled with only the
		// problems that pass the ID test.
		List<DVTProblem> tempList = filterProblems(allRes, true);
		allRes.clear();
		
		for (DVTProblem p : tempList) {
			String msg = extractMessage(p);
			
			if (!includedIds.isEmpty()) {
				// Pattern.matches needs the whole message to match, and . does not match a line
				// terminator, so a message spanning several lines never matches. Example: with
				// includedIds {A}, 'A: bad port' is kept and 'B: bad port' is skipped; with
				// excludedIds {A} the opposite happens.
				if (!Pattern.matches(regex, msg)) {
					continue;
				}
			} else if (!excludedIds.isEmpty()) {
				if (Pattern.matches(regex, msg)) {
					continue;
				}
			}
			
			allRes.add(p);
		}
		
		return allRes;
	}
}
