/*
 * Narrows the syntactic problem check to syntax errors, reported without per-problem details.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import ro.evvono.dvt.model.problems.Severity;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;

@CheckVersion("3.1")
@CheckID("SYNTACTIC_ERROR")
@CheckName("SYNTACTIC_ERROR")
@CheckTitle("Syntactic Errors")
@CheckDescription("This check shows if syntactic errors were reported during compilation.")
public class SyntacticErrorCheck extends SyntacticProblemCheck {

	public SyntacticErrorCheck(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	@Override
	public String onElement() {
		return "There are syntactic compilation errors!";
	}
	
	@Override
	public void initParameters() {
		// Only errors
		enabledSeverities.add(Severity.ERROR);
		maxNofHits = 0;
		showFailureDetails = false;
	}
}
