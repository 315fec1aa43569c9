/*
 * Checks that every class matched by the sequenceNamePattern parameter has the project's sequence
 * base class among its ancestors. runCheck stops early when no class matches or when the project
 * has no sequence class. Otherwise it walks the matches, calling checkTimeout before each one, and
 * reports every class through exactly one of reportHit or addHit, depending on
 * LintUtils.hasAncestor.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.svtb.AbstractNamePatternParametersCheck;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;

@CheckVersion("3.1")
@CheckID("XVM4")
@CheckName("XVM4")
@CheckTitle("Sequence Inherits from xvm_sequence")
@CheckDescription("The declaration of a sequence or virtual sequence class is derived from xvm_sequence or a derivative of xvm_sequence.")
@CheckLabel(labels = { RuleLabel.BASE_CLASS, RuleLabel.UVM_SEQUENCE, RuleLabel.CLASS, RuleLabel.VERIFICATION})
@CheckParameterOverride(name = "sequenceNamePattern", isVisible = true)
public class CheckOVM4 extends AbstractNamePatternParametersCheck {

	public CheckOVM4(OVMProject par, OVMComplianceCategory category) {
		super(par, category);
	}

	@Override
	public void runCheck() {

		// Check if it makes sense
		if (getClassesByParam("sequenceNamePattern").isEmpty()) {
			return;
		}

		// Without a resolved sequence class there is nothing to compare ancestry against, so the
		// check ends silently instead of reporting every matched class.
		if (project.sequenceClass == null) {
			return;
		}

		// Check if sequence extends xvm_sequence
		for (RfClass rc : getClassesByParam("sequenceNamePattern").values()) {
			// Called once per matched class, before that class is tested.
			checkTimeout();

			// Report whether the sequence extends the base sequence class
			if (LintUtils.hasAncestor(rc, project.sequenceClass)) {
				// Classes that conform go to reportHit with a positive message; only the else
				// branch creates a violation.
				reportHit(rc, "'" + rc.getName() + "' extends '" + project.sequenceClass.getName() + "'");
			} else {
				// Example: a matched class seq_a whose ancestors do not include the sequence class
				// produces "'seq_a' does not extend '<sequence class name>'", recorded as a
				// violation on seq_a.
				addHit(rc, "'" + rc.getName() + "' does not extend '" + project.sequenceClass.getName() + "'");
			}
		}
	}

}
