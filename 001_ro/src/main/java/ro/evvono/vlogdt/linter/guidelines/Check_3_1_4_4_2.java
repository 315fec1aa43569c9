/*
 * For each sequence item class that has a do_compare, checks that the comparison covers the
 * class's fields. The flow matches the do_print and do_copy members checks, with two differences.
 * First, do_compare is fetched directly as a single RfFunction instead of a list. Second, the
 * fields come from getLocalFields rather than a prefix search. Classes lacking either are skipped,
 * and the rest go through splitFields and checkDoCompare.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;

//@formatter:off
@CheckVersion("3.1")
@CheckID("XVM.3.1.4.4.2")
@CheckName("XVM.3.1.4.4.2")
@CheckLabel( labels = {RuleLabel.UVM_SEQUENCE, RuleLabel.METHOD, RuleLabel.FIELD, RuleLabel.VERIFICATION} )
@CheckTitle( "Deep Compare Must include All Members" )
@CheckDescription ("The do_compare method must compare all of the item's member variables. "
		+ "A missing member from the deep compare call may lead to a false pass when the items are compared by the scoreboard.\n"
		+ "For all the fields in a sequence item the rule checks that there is a compare method called "
		+ "on the comparer argument of the enclosing do_compare, " + "with the field as argument for the compare method.\n"
		+ "When <checkRegisteredFields> is set to true, "
		+ "the check will flag the following fields: unregistered fields, fields registered with XVM_NOCOMPARE, "
		+ "fields registered without XVM_COMPARE.\n"
		+ "\nExample:\n"
		+ "do_compare &= comparer.compare_field_int(\"field_name\", this.field_name, RHS.field_name, 32)")
//@formatter:on
public class Check_3_1_4_4_2 extends AbstractMembersCheck {

	public Check_3_1_4_4_2(OVMProject project, OVMComplianceCategory compCat) {
		super(project, compCat);
	}

	@Override
	public void runCheck() {

		if (project.sequenceItemClasses.isEmpty()) {
			return;
		}
		for (RfClass rc : project.sequenceItemClasses.values()) {

			// A null result means there is no do_compare; Check_3_1_4_4 reports that absence, so
			// this class is simply skipped.
			RfFunction compare = rc.getFunctionWithPrefix("do_compare", 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			if (compare == null) {
				continue;
			}

			// Unlike the sibling checks, fields come from getLocalFields, and a null or empty list
			// skips the class.
			List fields = rc.getLocalFields();
			if (fields == null || fields.isEmpty()) {
				continue;
			}

			// splitFields is keyed on do_compare here, and a null result also skips the class.
			FieldsInfo fieldsInfo = splitFields(rc, fields, "do_compare");
			if (fieldsInfo == null)
				continue;

			// No cast is needed because the singular lookup already returns an RfFunction.
			checkDoCompare(compare, fieldsInfo.getRegularFields(), fieldsInfo.getFlaggedFields(), checkRegisteredFields);
		}
	}
}
