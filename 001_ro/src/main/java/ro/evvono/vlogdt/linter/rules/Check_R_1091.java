/*
 * Registers lint check R.1091, a multi-bit signal used as edge control: the annotations hold its
 * metadata, and the constructor hands the project and compliance category to
 * AbstractSemanticLintingCheck before adding one message template to the inherited lintNames list.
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
 * The ID and name repeat the same string, and the \n\n in the description puts its final sentence
 * in a separate paragraph.
 */
@CheckVersion("21.1.36")
@CheckID("R.1091")
@CheckName("R.1091")
@CheckLabel(labels = {
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.DESIGN,
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.SIGNAL,
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.EDGE,
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.SYNTHESIS
})
@CheckTitle("Multi-bit signal used as edge control")
@CheckDescription("This check flags multi-bit signals used in sensitivity lists. "
	+ "Edge specifications for multi-bit expression is semantically incorrect.\n\n"
	+ "Only the changes on the least significant bit are important.")
public class Check_R_1091 extends AbstractSemanticLintingCheck {
	
	public Check_R_1091(OVMProject project, OVMComplianceCategory complianceCategory) {
		super(project, complianceCategory);
		// In MessageFormat pattern syntax each doubled single quote prints as one quote, so {0},
		// the signal, appears quoted.
		lintNames.add("MULTI_BIT_EDGE_CONTROL: Multi-bit signal ''{0}'' used as edge control");
	}

}
