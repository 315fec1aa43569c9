/*
 * Registers lint check R.1097, undriven input ports; its constructor forwards both arguments to
 * AbstractSemanticLintingCheck and adds one template with a single placeholder.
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

/**
 * The DESIGN, PORT and SYNTHESIS labels are written as fully qualified RuleLabel constants because
 * RuleLabel is not imported.
 */
@CheckVersion("21.1.36")
@CheckID("R.1097")
@CheckName("R.1097")
@CheckLabel(labels = {
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.DESIGN,
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.PORT,
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.SYNTHESIS
})
@CheckTitle("Undriven input port")
@CheckDescription("Input ports should be driven.")
public class Check_R_1097 extends AbstractSemanticLintingCheck {

	public Check_R_1097(OVMProject project, OVMComplianceCategory complianceCategory) {
		super(project, complianceCategory);
		// {0} takes the port name and is printed between single quotes.
		lintNames.add("UNDRIVEN_INPUT_PORT: Input port ''{0}'' is not driven");
	}

}
