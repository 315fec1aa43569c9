/*
 * Registers lint check R.1095, width mismatch truncation, whose constructor passes the project and
 * compliance category to AbstractSemanticLintingCheck and then appends three templates to the
 * inherited lintNames list.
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
@CheckID("R.1095")
@CheckName("R.1095")
@CheckLabel(labels = {
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.DESIGN,
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.WIDTH_MISMATCH,
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.SYNTHESIS
})
@CheckTitle("Width mismatch truncation")
@CheckDescription("Assignments should have the same width.")
public class Check_R_1095 extends AbstractSemanticLintingCheck {

	public Check_R_1095(OVMProject project, OVMComplianceCategory complianceCategory) {
		// super must be the first statement in a Java constructor, so the base class is set up
		// before lintNames is filled.
		super(project, complianceCategory);
		lintNames.add("WIDTH_MISMATCH_TRUNCATION: Assignment to ''{2}'' of ''{0}'' type from ''{3}'' of ''{1}'' type");
		lintNames.add("WIDTH_MISMATCH_TRUNCATION: Assignment to array element of ''{0}'' type from ''{3}'' of ''{1}'' type");
		// Only indexes 0, 1 and 3 appear here; MessageFormat does not print an argument at index 2
		// when the pattern has no {2}.
		lintNames.add("WIDTH_MISMATCH_TRUNCATION: Returning ''{3}'' of ''{1}'' type for function of ''{0}'' return type");
	}

}
