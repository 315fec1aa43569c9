/*
 * Registers lint check R.1100, an output port connected to a reg signal, via annotation metadata
 * and a constructor that forwards both arguments to the base check and adds one template.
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
@CheckID("R.1100")
@CheckName("R.1100")
@CheckLabel(labels = {
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.DESIGN,
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.PORT,
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.SIGNAL,
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.SYNTHESIS
})
@CheckTitle("Output port connected to reg data type signal")
@CheckDescription("Do not connect output port to reg data type signal.")
public class Check_R_1100 extends AbstractSemanticLintingCheck {

	public Check_R_1100(OVMProject project, OVMComplianceCategory complianceCategory) {
		super(project, complianceCategory);
		// The doubled quotes around reg make the word print as 'reg' rather than open a quoted
		// section, and {0} to {3} fill in the port, its kind, the quoted name of that kind and the
		// connected signal.
		lintNames.add(
			"PORT_CONNECTION: Output port ''{0}'' of {1} ''{2}'' connected to ''{3}'' of ''reg'' data type");
	}

}
