/*
 * Registers lint check R.1105, unused parameters, with the DEAD_CODE, DESIGN and PARAMETER labels
 * and a constructor that adds one message template after the base constructor runs.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;

@CheckVersion("21.1.36")
@CheckID("R.1105")
@CheckName("R.1105")
@CheckLabel(labels = {
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.DEAD_CODE,
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.DESIGN,
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.PARAMETER
})
@CheckTitle("Parameter never used")
@CheckDescription("This rule flags unused parameters.")
public class Check_R_1105 extends AbstractSemanticLintingCheck {

	// Holds no fields; the project and compliance category only pass through to
	// AbstractSemanticLintingCheck.
	public Check_R_1105(OVMProject project, OVMComplianceCategory complianceCategory) {
		super(project, complianceCategory);
		// {0} takes the parameter's name, printed between single quotes.
		lintNames.add("PARAMETER_NEVER_USED: Parameter ''{0}'' is never used");
	}

}
