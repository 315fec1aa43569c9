/*
 * Registers lint check R.1096, width mismatch on implicit signals, with annotation metadata and a
 * constructor that adds one template after the base constructor runs.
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
@CheckID("R.1096")
@CheckName("R.1096")
@CheckLabel(labels = {
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.DESIGN,
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.WIDTH_MISMATCH,
	ro.evvono.vlogdt.linter.base.annotations.RuleLabel.SYNTHESIS
})
@CheckTitle("Width mismatch implicit signal")
@CheckDescription("Implicit signal connections and assignments should have the same width.")
public class Check_R_1096 extends AbstractSemanticLintingCheck {

	public Check_R_1096(OVMProject project, OVMComplianceCategory complianceCategory) {
		super(project, complianceCategory);
		// Apart from its prefix, the text matches the first R.1093 template: {2} and {0} give the
		// target and its type, and {3} and {1} give the source and its type.
		lintNames.add("WIDTH_MISMATCH_IMPLICIT_SIGNAL: Assignment to ''{2}'' of ''{0}'' type from ''{3}'' of ''{1}'' type");
	}

}
