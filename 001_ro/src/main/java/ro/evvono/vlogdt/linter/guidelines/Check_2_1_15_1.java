/*
 * Reports components whose construction name string does not match the name of the field being
 * created. runCheck passes the project's full component map and the label "component" to
 * checkCreations, which does the matching in the parent class. Autofix_XVM_2_1_15_1 is registered
 * as the automatic correction for hits from this check.
 */
package ro.evvono.vlogdt.linter.guidelines;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_XVM_2_1_15_1;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;

/**
 * Besides the usual check metadata, these annotations register Autofix_XVM_2_1_15_1 as the
 * correction for hits from this check.
 */
@CheckVersion("3.1")
@CheckID("XVM.2.1.15.1")
@CheckName("XVM.2.1.15.1")
@CheckLabel(labels = {RuleLabel.FACTORY_CREATE, RuleLabel.FIELD, RuleLabel.COMPONENT, RuleLabel.NAME, RuleLabel.VERIFICATION, RuleLabel.EXTEND})
@CheckTitle("For all fields of a type extending from xvm_component, the constructed string name" +
		" must match the field name")
@CheckDescription("The constructed string name (with either factory create or new) must exactly match the name of the class member that is being created, because XVM builds the hierarchy tree for instance overrides based on the provided string names.\n" +
		"\n" +
		"Implementation Notes:\n" +
		"For all new and create calls, if the created field is a XVM component, perform the check.\n" +
		"The check is performed only if the field class type has a constructor with the first argument 'name'.\n\n" +
		"Examples:\n" +
		"my_component = new (\"my_component\", this);\nm_myifc_driver_h = m_myifc_driver::type_id::create(\"m_myifc_driver_h\", this);\nm_driver_h[ndx] = my_driver::type_id::create($psprintf(\"m_driver_h[%0d]\",ndx), this);\nm_driver_h[e_ndx] = my_driver::type_id::create($psprintf(\"m_driver_h[%s]\",e_ndx.name()),this);\n" +
		"Not allowed:\nmyifc_driver_h = myifc_driver::type_id::create(\"m_myifc_driver\", this);\nm_driver_h[ndx] = my_driver::type_id::create($psprintf(\"m_driver_h(%0d)\",ndx), this);\n\n" +
		"Check supports pre-waiving." + "\n" +
		"Check supports auto-correcting."
)
@CheckAutofix(Autofix_XVM_2_1_15_1.class)

public class Check_2_1_15_1 extends AbstractCreatedInstanceNameCheck {
	public Check_2_1_15_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// Checks only the classes in getAllComponents(), and the label "component" is passed along
		// with them.
		checkCreations(this.project.getAllComponents(), "component");

	}

}
