/*
 * Narrows the semantic problem check to errors alone, reported without per-problem details.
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
@CheckID("SEMANTIC_ERROR")
@CheckName("SEMANTIC_ERROR")
@CheckTitle("Semantic Errors")
@CheckDescription("This check shows if semantic errors were reported during compilation.")
public class SemanticErrorCheck extends SemanticProblemCheck {

	public SemanticErrorCheck(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	@Override
	public String onElement() {
		return "There are semantic compilation errors!";
	}
	
	@Override
	public void initParameters() {
		// super.initParameters runs first so that the inherited parsing and the include/exclude
		// validation still happen. The clear that follows discards whatever severities the show
		// parameter added, leaving ERROR only, and the last two assignments override any user
		// setting.
		super.initParameters();
		enabledSeverities.clear();
		enabledSeverities.add(Severity.ERROR);
		maxNofHits = 0;
		showFailureDetails = false;
	}
}
