/*
 * Registers lint check R.1098, an output port connected to an input port, through annotation
 * metadata and a constructor that adds one six-argument message template to lintNames.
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
@CheckID("R.1098")
@CheckName("R.1098")
@CheckLabel(labels = {
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.DESIGN,
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.PORT,
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.SYNTHESIS
})
@CheckTitle("Input port connected to output port")
@CheckDescription("Do not connect input port to output port.")
public class Check_R_1098 extends AbstractSemanticLintingCheck {

	public Check_R_1098(OVMProject project, OVMComplianceCategory complianceCategory) {
		super(project, complianceCategory);
		// Indexes 0 to 2 describe the output side (the port, an unquoted kind and the quoted name
		// of that kind), and indexes 3 to 5 describe the input side in the same order.
		lintNames.add(
			"PORT_CONNECTION: Output port ''{0}'' of {1} ''{2}'' connected to input port ''{3}'' of {4} ''{5}''");
	}

}
