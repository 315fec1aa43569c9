/*
 * Registers lint check R.1099, driving an input port, with annotation metadata and a constructor
 * that calls the base constructor and then adds a single one-placeholder template.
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
@CheckID("R.1099")
@CheckName("R.1099")
@CheckLabel(labels = {
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.DESIGN,
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.PORT,
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.SYNTHESIS
})
@CheckTitle("Cannot drive input port")
@CheckDescription("Cannot drive input port.")
public class Check_R_1099 extends AbstractSemanticLintingCheck {

	// Takes the project and compliance category only to hand them to AbstractSemanticLintingCheck;
	// the class keeps no fields of its own.
	public Check_R_1099(OVMProject project, OVMComplianceCategory complianceCategory) {
		super(project, complianceCategory);
		// Shares the PORT_CONNECTION prefix with R.1098 and R.1100; {0} is the input port being
		// driven.
		lintNames.add("PORT_CONNECTION: Cannot drive input port ''{0}''");
	}

}
