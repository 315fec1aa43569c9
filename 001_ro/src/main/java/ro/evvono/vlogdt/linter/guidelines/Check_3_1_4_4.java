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
@CheckID("XVM.3.1.4.4")
@CheckName("XVM.3.1.4.4")
@CheckLabel( labels = {RuleLabel.UVM_SEQUENCE, RuleLabel.OVERRIDE, RuleLabel.METHOD, RuleLabel.VERIFICATION} )
@CheckTitle( "Implement do_compare - deep compare" )
@CheckDescription ("A do_compare deep compare method must be implemented.")
//@formatter:on
public class Check_3_1_4_4 extends AbstractSequenceItemsMethodExistenceCheck {

	public Check_3_1_4_4(OVMProject project, OVMComplianceCategory compCat) {
		super(project, compCat);
	}

	@Override
	public void runCheck() {

		// An empty item map exits early.
		if (project.sequenceItemClasses.isEmpty()) {
			return;
		}

		// Only the existence of do_compare is checked. Whether it covers every field is left to
		// XVM.3.1.4.4.2.
		checkSequenceItems("do_compare", true);

	}
}
