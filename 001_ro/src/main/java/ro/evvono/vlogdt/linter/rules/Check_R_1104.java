/*
 * Registers lint check R.1104, implicit declarations; its constructor calls the base constructor
 * and adds one template with two placeholders.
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
 * Only two labels, DESIGN and SYNTHESIS, are attached to this check.
 */
@CheckVersion("21.1.36")
@CheckID("R.1104")
@CheckName("R.1104")
@CheckLabel(labels = {
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.DESIGN,
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.SYNTHESIS
})
@CheckTitle("Implicit declaration")
@CheckDescription("This rule flags implicit declarations.")
public class Check_R_1104 extends AbstractSemanticLintingCheck {

	public Check_R_1104(OVMProject project, OVMComplianceCategory complianceCategory) {
		super(project, complianceCategory);
		// MessageFormat treats the backtick before default_nettype as plain text; {0} is the
		// implicitly declared name, and {1}, unquoted, is the value that directive was set to.
		lintNames.add("IMPLICIT_DECLARATION: Implicit declaration of ''{0}'' using `default_nettype set to {1}");
	}

}
