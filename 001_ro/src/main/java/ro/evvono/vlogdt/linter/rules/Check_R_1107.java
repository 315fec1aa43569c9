/*
 * Declares lint rule R.1107 through annotations and gives its semantic linting base class one
 * message pattern; the class itself contains no detection code.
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
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;

@CheckVersion("21.1.36")
@CheckID("R.1107")
@CheckName("R.1107")
@CheckLabel(labels = { RuleLabel.DEAD_CODE, RuleLabel.DESIGN, RuleLabel.RESET, RuleLabel.SIGNAL })
@CheckTitle("Signal reset but not driven")
@CheckDescription("This rule flags signals that are reset but not driven.")
public class Check_R_1107 extends AbstractSemanticLintingCheck {
	public Check_R_1107(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
		// The entry puts a lint name before the colon and a message after it, whose {0} slot takes
		// one argument.
		lintNames.add("SIGNAL_RESET_BUT_NOT_DRIVEN: Signal ''{0}'' is reset but not driven");
	}
}
