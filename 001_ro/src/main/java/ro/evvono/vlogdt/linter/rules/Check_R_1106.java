/*
 * Registers lint check R.1106, processes sensitive to nothing, with a description that embeds a
 * Verilog example and a constructor that adds one template after calling the base constructor.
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
 * The \n and \t escapes spread the always @(*) example over several indented lines; its
 * assignments have only constants on the right, so the block reads no signal.
 */
@CheckVersion("21.1.36")
@CheckID("R.1106")
@CheckName("R.1106")
@CheckLabel(labels = {
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.DEAD_CODE,
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.DESIGN,
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.SENSITIVITY_LIST
})
@CheckTitle("Process sensitive to nothing")
@CheckDescription("This rule flags processes that are never evaluated for example always@(*) blocks that have no variable on the right side of their assignments."
	+ "\nSuch blocks never get evaluated and are dead code.\n\n"
	+ "Examples:\n"
	+ "always @(*) // not allowed\n"
	+ "  begin\n"
	+ "\t  x = 1;\n"
	+ "\t  y = 1;\n"
	+ "\tend")
public class Check_R_1106 extends AbstractSemanticLintingCheck {

	public Check_R_1106(OVMProject project, OVMComplianceCategory complianceCategory) {
		super(project, complianceCategory);
		// The template has no placeholders, so it prints the same text whatever arguments are
		// passed.
		lintNames.add("SENSITIVITY_NONE: The process is never evaluated (sensitive to nothing)");
	}

}
