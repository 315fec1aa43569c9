/*
 * Reports the syntax errors and syntax warnings that the DVTProblemManager holds for the project,
 * with no ID filtering. initParameters turns each name in the show parameter into a Severity for
 * enabledSeverities. reportTimeouts gathers the two kinds and hands them to the inherited
 * filterProblems, whose result is returned as is.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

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
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;

@CheckVersion("17.1.10")
@CheckID("SYNTACTIC_PROBLEM")
@CheckName("SYNTACTIC_PROBLEM")
@CheckLabel(labels = { RuleLabel.COMPILATION })
@CheckTitle("Syntactic Problems")
@CheckDescription("This check shows the syntactic problems reported during compilation.")
public class SyntacticProblemCheck extends AbstractCompilationErrorCheck {
	
	@Override
	public String onElement() {
		return "There are syntactic compilation problems!";
	}
	
	public SyntacticProblemCheck(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	@Override
	public void initParameters() {
		super.initParameters();
		
		// An unknown severity name becomes a config error and is left out, while the valid names
		// around it are still added.
		for (String s : showSeverities) {
			Severity sev = Severity.from(s);
			if (sev == null) {
				addConfigError("Invalid value: " + s + " for 'show' parameter", true);
			} else {
				enabledSeverities.add(sev);
			}
		}
	}
	
	@Override
	public List<DVTProblem> reportTimeouts() {
		List<DVTProblem> allRes = new ArrayList<DVTProblem>();
		// Errors are added before warnings, and a query that returns null simply contributes
		// nothing.
		Collection<DVTProblem> resDivAll = DVTProblemManager.getInstance().getProblems(getEclipseProject(),
				DVTProblemMatcher.create().withKind(VlogProblemKinds.syntaxErrorKind.getId()),
				null);
		Collection<DVTProblem> resNonDivAll = DVTProblemManager.getInstance().getProblems(getEclipseProject(),
				DVTProblemMatcher.create().withKind(VlogProblemKinds.syntaxWarningKind.getId()),
				null);
		
		if (resDivAll != null) {
			allRes.addAll(resDivAll);
		}
		
		if (resNonDivAll != null) {
			allRes.addAll(resNonDivAll);
		}
		
		// The second argument is false here, as in SemanticProblemCheck, whereas NonStandardCheck
		// passes true to the same inherited filter.
		return filterProblems(allRes, false);
	}
}
