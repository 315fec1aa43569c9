/*
 * Registers lint check R.1093, width mismatch padding: the constructor forwards its two arguments
 * to the base check and then adds three templates.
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
@CheckID("R.1093")
@CheckName("R.1093")
@CheckLabel(labels = {
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.DESIGN,
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.WIDTH_MISMATCH,
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.SYNTHESIS
})
@CheckTitle("Width mismatch padding")
@CheckDescription("Assignments should have the same width.")
public class Check_R_1093 extends AbstractSemanticLintingCheck {

	public Check_R_1093(OVMProject project, OVMComplianceCategory complianceCategory) {
		super(project, complianceCategory);
		// {0} and {1} are the target and source types, {2} the target and {3} the source; with
		// ("logic [7:0]", "logic [3:0]", "a", "b") this reads: Assignment to 'a' of 'logic [7:0]'
		// type from 'b' of 'logic [3:0]' type.
		lintNames.add("WIDTH_MISMATCH_PADDING: Assignment to ''{2}'' of ''{0}'' type from ''{3}'' of ''{1}'' type");
		// An array element has no name here, so {2} is left out and index 3 still names the
		// source.
		lintNames.add("WIDTH_MISMATCH_PADDING: Assignment to array element of ''{0}'' type from ''{3}'' of ''{1}'' type");
		lintNames.add("WIDTH_MISMATCH_PADDING: Returning ''{3}'' of ''{1}'' type for function of ''{0}'' return type");
	}

}
