/*
 * For each sequence item class that has a do_copy, checks that the deep copy covers the class's
 * fields. The flow mirrors the do_print members check: it finds the do_copy functions and the
 * fields, and skips the class when either is null or empty. It then splits the fields with the
 * inherited splitFields keyed on do_copy. Finally it hands the first do_copy, the regular and
 * flagged groups, and checkRegisteredFields to checkDoCopy.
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
@CheckID("XVM.3.1.4.3.2")
@CheckName("XVM.3.1.4.3.2")
@CheckLabel( labels = {RuleLabel.UVM_SEQUENCE, RuleLabel.FIELD, RuleLabel.METHOD, RuleLabel.VERIFICATION} )
@CheckTitle( "Deep Copy must include all member variables" )
@CheckDescription ("The deep copy method must include all member variables. "
			+ "A missing member will lead to unnecessary of runtime debugging.\n"
			+ "Static variables should not be included.\n"
			+ "If a member variable is a class then all of their members (elements / fields) must be copied "
			+ "using either a call to clone (for a null handle) or copy (for a constructed instance.)\n"
			+ "When <checkRegisteredFields> is set to true, "
		+ "the check will flag the following fields: unregistered fields, fields registered with XVM_NOCOPY, "
		+ "fields registered without XVM_COPY.")
//@formatter:on
public class Check_3_1_4_3_2 extends AbstractMembersCheck {

	public Check_3_1_4_3_2(OVMProject project, OVMComplianceCategory compCat) {
		super(project, compCat);
	}

	@Override
	public void runCheck() {

		if (project.sequenceItemClasses.isEmpty()) {
			return;
		}

		for (RfClass rc : project.sequenceItemClasses.values()) {

			// A class without do_copy is skipped here; Check_3_1_4_3 is the check that reports the
			// missing method.
			List copies = rc.getFunctionsWithPrefix("do_copy", 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			if (copies == null || copies.isEmpty()) {
				continue;
			}

			// Without fields there is nothing a copy could leave out, so the class is skipped.
			List fields = rc.getFieldsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			if (fields == null || fields.isEmpty()) {
				continue;
			}

			// splitFields receives "do_copy" as its method name, and a null result skips the
			// class.
			FieldsInfo fieldsInfo = splitFields(rc, fields, "do_copy");
			if (fieldsInfo == null)
				continue;

			// Only the first do_copy found is checked; any later entries in the list are not
			// looked at.
			checkDoCopy((RfFunction) copies.get(0), fieldsInfo.getRegularFields(), fieldsInfo.getFlaggedFields(), checkRegisteredFields);
		}
	}
}
