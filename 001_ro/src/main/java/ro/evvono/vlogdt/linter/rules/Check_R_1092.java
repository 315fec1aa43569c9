/*
 * Registers lint check R.1092, fully bounded module instantiations, through annotation metadata
 * and a constructor that calls the base constructor and then adds a single missing-connection
 * message template to lintNames.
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
@CheckID("R.1092")
@CheckName("R.1092")
@CheckLabel(labels = {
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.DESIGN_INSTANTIATION,
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.SYNTHESIS
})
@CheckTitle("Module instantiations must be fully bounded")
@CheckDescription("Module instantiations must be fully bounded.")
public class Check_R_1092 extends AbstractSemanticLintingCheck {

	public Check_R_1092(OVMProject project, OVMComplianceCategory complianceCategory) {
		super(project, complianceCategory);
		// Placeholder {4} comes before {3} in the text, so the argument at index 4 is printed
		// first; {1} and {4} stand unquoted, while the other three are wrapped in quotes.
		lintNames.add(
			"MISSING_PORT_CONNECTION: Instance ''{0}'' of {1} ''{2}'' is missing port connection to {4} ''{3}''");
	}

}
