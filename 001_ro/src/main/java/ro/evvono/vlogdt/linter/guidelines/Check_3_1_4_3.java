/*
 * Flags sequence item classes that lack a do_copy method. It makes the same inherited
 * checkSequenceItems call as the do_print and do_compare existence checks, with only the method
 * name changed.
 */
package ro.evvono.vlogdt.linter.guidelines;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;

//@formatter:off
@CheckVersion("3.1")
@CheckID("XVM.3.1.4.3")
@CheckName("XVM.3.1.4.3")
@CheckLabel( labels = {RuleLabel.UVM_SEQUENCE, RuleLabel.OVERRIDE, RuleLabel.METHOD, RuleLabel.VERIFICATION} )
@CheckTitle( "Implement do_copy - deep copy" )
@CheckDescription ("A do_copy deep copy method must be implemented.")
//@formatter:on
public class Check_3_1_4_3 extends AbstractSequenceItemsMethodExistenceCheck {

	public Check_3_1_4_3(OVMProject project, OVMComplianceCategory compCat) {
		super(project, compCat);
	}

	@Override
	public void runCheck() {

		// With no sequence item classes there is nothing to check, so the method returns at once.
		if (project.sequenceItemClasses.isEmpty()) {
			return;
		}

		// The trailing true is passed by position, the same as in the sibling existence checks.
		checkSequenceItems("do_copy", true);

	}
}
