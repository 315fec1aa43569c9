/*
 * For each sequence item class that has a do_print, checks that the method prints the class's
 * fields. runCheck looks up the class's do_print functions and its fields, and skips the class if
 * either lookup is null or empty. The inherited splitFields then divides the fields into regular
 * and flagged groups. Both groups go, with the first do_print, to checkDoPrint, and the
 * checkRegisteredFields setting is forwarded unchanged.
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
@CheckID("XVM.3.1.4.2.2")
@CheckName("XVM.3.1.4.2.2")
@CheckLabel( labels = {RuleLabel.UVM_SEQUENCE, RuleLabel.FIELD, RuleLabel.METHOD, RuleLabel.VERIFICATION} )
@CheckTitle( "Print must include all Members" )
@CheckDescription ("The do_print method must include all of the item member variables.\n"
			+ "For all the fields in a sequence item the rule checks that there is a print method called "
			+ "on the printer argument of the enclosing do_print, with the field as argument for the compare method.\n"
			+ "When <checkRegisteredFields> is set to true, "
		+ "the check will flag the following fields: unregistered fields, fields registered with XVM_NOPRINT, "
		+ "fields registered without XVM_PRINT.\n"
	+ "\nExample:\n"
	+ "do_print &= printer.print_field_int(\"field_name\", this.field_name, 32)"
	)
//@formatter:on
public class Check_3_1_4_2_2 extends AbstractMembersCheck {

	public Check_3_1_4_2_2(OVMProject project, OVMComplianceCategory compCat) {
		super(project, compCat);
	}

	@Override
	public void runCheck() {

		if (project.sequenceItemClasses.isEmpty()) {
			return;
		}

		// Each class is handled on its own, so skipping one class does not stop the loop.
		for (RfClass rc : project.sequenceItemClasses.values()) {

			// A class without any do_print is skipped here; Check_3_1_4_2 is the check that
			// reports the missing method.
			List prints = rc.getFunctionsWithPrefix("do_print", 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			if (prints == null || prints.isEmpty()) {
				continue;
			}

			// A class with no fields has nothing a print could leave out, so it is skipped.
			List fields = rc.getFieldsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			if (fields == null || fields.isEmpty()) {
				continue;
			}

			FieldsInfo fieldsInfo = splitFields(rc, fields, "do_print");
			// A null result from splitFields also skips the class.
			if (fieldsInfo == null)
				continue;

			// Only the first matching do_print is examined and any later entries in the list are
			// ignored; the raw list element is cast to RfFunction.
			checkDoPrint((RfFunction) prints.get(0), fieldsInfo.getRegularFields(), fieldsInfo.getFlaggedFields(), checkRegisteredFields);
		}
	}
}
