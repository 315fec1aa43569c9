/*
 * Checks, for each class matched by the sequenceItemClassNamePattern parameter, whether it extends
 * the project's sequence item base class. The matched classes come from getClassesByParam in
 * AbstractNamePatternParametersCheck, and the parameter override makes the pattern visible to the
 * user. Classes that fail the inheritance test become violations, with a message naming both
 * classes.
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
import ro.evvono.vlogdt.model.reflection.RfClass;

@CheckVersion("3.1")
@CheckID("XVM1")
@CheckName("XVM1")
@CheckLabel(labels = {RuleLabel.BASE_CLASS, RuleLabel.SEQUENCE_ITEM, RuleLabel.VERIFICATION})
@CheckTitle("Sequence Item Inherits from xvm_sequence_item")
@CheckDescription("Verify that every data item class declaration is extending from xvm_sequence_item or a derivative of xvm_sequence_item.")
@CheckParameterOverride(name = "sequenceItemClassNamePattern", isVisible = true)
public class CheckOVM1 extends AbstractNamePatternParametersCheck {
	public CheckOVM1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// With no matching classes or no sequence item base class there is nothing to compare, so
		// no hits are produced.
		if (getClassesByParam("sequenceItemClassNamePattern").isEmpty()) {
			return;
		}
		if (project.sequenceItemClass == null) {
			return;
		}
		for (RfClass rc : getClassesByParam("sequenceItemClassNamePattern").values()) {
			// The timeout is checked once per class, before its inheritance test, so a long class
			// list can be stopped between classes.
			checkTimeout();
			// A passing class goes to reportHit; only failures create violations.
			if (rc.isSubClass(project.sequenceItemClass)) {
				reportHit(rc, "'" + rc.getName() + "' extends '" + project.sequenceItemClass.getName() + "'");
			} else {
				// Example: for a class my_item that extends an unrelated user base, the message
				// reads 'my_item' does not extend followed by the sequence item class name in
				// quotes.
				addHit(rc, "'" + rc.getName() + "' does not extend '" + project.sequenceItemClass.getName() + "'");
			}
		}
	}

}
