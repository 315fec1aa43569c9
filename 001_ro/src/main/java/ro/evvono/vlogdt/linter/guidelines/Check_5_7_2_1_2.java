/*
 * Declares check XVM.5.7.2.1.2, which requires do_pack to pack every member variable of the item.
 * The member inspection lives in AbstractDoPackUnpackMembersCheck.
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

/**
 *
 * 5.7.2.1.2 - The do_pack method must pack all of the items member variables.
 *
 */
@CheckVersion("3.1")
@CheckID("XVM.5.7.2.1.2")
@CheckName("XVM.5.7.2.1.2")
@CheckLabel(labels = { RuleLabel.PACK_UNPACK, RuleLabel.FIELD, RuleLabel.METHOD,
		RuleLabel.VERIFICATION })
@CheckTitle("Pack Must include All Members")
@CheckDescription(
	"The do_pack method must pack all of the items member variables.\n\n"
	+ "Check supports pre-waiving.")
public class Check_5_7_2_1_2 extends AbstractDoPackUnpackMembersCheck {

	public Check_5_7_2_1_2(OVMProject oVMProject, OVMComplianceCategory rule) {
		// The third argument names the method whose body the parent examines for packed members.
		// The project and category pass through unchanged.
		super(oVMProject, rule, "do_pack");
	}
}
