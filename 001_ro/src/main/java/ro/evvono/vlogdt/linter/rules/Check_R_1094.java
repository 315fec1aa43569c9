/*
 * Registers lint check R.1094, width mismatch rounding, with the same three template shapes as
 * R.1093 but the WIDTH_MISMATCH_ROUNDING prefix, added after the base constructor has run.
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
@CheckID("R.1094")
@CheckName("R.1094")
@CheckLabel(labels = {
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.DESIGN,
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.WIDTH_MISMATCH,
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.SYNTHESIS
})
@CheckTitle("Width mismatch rounding")
@CheckDescription("Assignments should have the same width.")
public class Check_R_1094 extends AbstractSemanticLintingCheck {

	public Check_R_1094(OVMProject project, OVMComplianceCategory complianceCategory) {
		super(project, complianceCategory);
		// Indexes {0} to {3} keep one meaning across all three lines (target type, source type,
		// target, source), so one four-entry argument array can fill any of them.
		lintNames.add("WIDTH_MISMATCH_ROUNDING: Assignment to ''{2}'' of ''{0}'' type from ''{3}'' of ''{1}'' type");
		lintNames.add("WIDTH_MISMATCH_ROUNDING: Assignment to array element of ''{0}'' type from ''{3}'' of ''{1}'' type");
		// In the return form, {0} is the function's return type and {3} the returned expression;
		// {2} does not appear.
		lintNames.add("WIDTH_MISMATCH_ROUNDING: Returning ''{3}'' of ''{1}'' type for function of ''{0}'' return type");
	}

}
