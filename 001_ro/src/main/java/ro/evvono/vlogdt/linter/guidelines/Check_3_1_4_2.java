/*
 * Flags sequence item classes that lack a do_print method by passing that method name to the
 * inherited checkSequenceItems. runCheck has no logic beyond an empty-project guard and this
 * single delegated call.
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
@CheckID("XVM.3.1.4.2")
@CheckName("XVM.3.1.4.2")
@CheckLabel( labels = {RuleLabel.UVM_SEQUENCE, RuleLabel.OVERRIDE, RuleLabel.METHOD, RuleLabel.VERIFICATION} )
@CheckTitle( "Implement do_print - item contents" )
@CheckDescription ("Example:\n"
	+ "function void foo_item::do_print(xvm_printer printer);\n"
	+ "  super.do_print(printer);\n"
	+ "  printer.print_field(\"m_addr\", m_addr, $bits(m_addr), XVM_HEX);\n"
	+ "  printer.print_field(\"m_data\", m_data, $bits(m_data));\n"
	+ "  ...\n"
	+ "endfunction: do_print"
	)
//@formatter:on
public class Check_3_1_4_2 extends AbstractSequenceItemsMethodExistenceCheck {

	public Check_3_1_4_2(OVMProject project, OVMComplianceCategory compCat) {
		super(project, compCat);
	}

	@Override
	public void runCheck() {

		// Returning early keeps checkSequenceItems from running over an empty set of sequence item
		// classes.
		if (project.sequenceItemClasses.isEmpty()) {
			return;
		}

		// The method-name string is the only input that sets this check apart from the do_copy and
		// do_compare existence checks, which make the same call with the same trailing true.
		checkSequenceItems("do_print", true);

	}
}
