/*
 * Checks that the string name passed when a component's class member is constructed, by new or by
 * a factory create, matches the member's name. runCheck only checks that the project's component
 * map is present and non-empty. It then hands that map to the inherited checkCreatedInstanceNames,
 * which does the matching and reporting, together with the label "component's member variable".
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.Map;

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

@CheckVersion("3.1")
@CheckID("XVM.2.1.4.2.7")
@CheckName("XVM.2.1.4.2.7")
@CheckLabel(labels = {RuleLabel.FACTORY_CREATE, RuleLabel.CLASS, RuleLabel.FIELD, RuleLabel.COMPONENT, RuleLabel.NAME, RuleLabel.VERIFICATION})
@CheckTitle("For all class fields inside a XVM component, the constructed string name must match the field name")
@CheckDescription("The constructed string name (with either factory create or new) must exactly match the name of the class member that is being created, because XVM builds the hierarchy tree for instance overrides based on the provided string names.\n" + //
		"\n" + //
		"Implementation Notes:\n" + //
		"For all new and create calls, if the created field is inside a XVM component and it is a class type, perform the check.\n" + //
		"The check is performed only if the field class type has a constructor with the first argument 'name'.\n" + //
		"\n" + //
		"Examples:\n" + //
		"m_analysis_fifo_h = new(\"m_analysis_fifo_h\", this);\n" + //
		"m_agent_h = my_agent::type_id::create(\"m_agent_h\", this);\n" + //
		"m_agent_h[ndx] = my_agent::type_id::create($psprintf(\"m_agent_h[%0d]\",ndx), this);\n" + //
		"m_agent_h[e_ndx] = my_agent::type_id::create($psprintf(\"m_agent_h[%s]\",e_ndx.name()),this);\n" + //
		"Not Allowed:\n" + //
		"m_analysis_fifo_h = new(\"analysis_fifo\", this);\n" + //
		"agent_h[ndx] = new($psprintf(\"agent_h(%0d)\",ndx), this);\n" + //
		"\n" + //
		"Check supports pre-waiving.")
public class Check_2_1_4_2_7 extends AbstractCreatedInstanceNameCheck {

	public Check_2_1_4_2_7(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// A null or empty component map ends the check without any scan, because this map is the
		// only scope handed to the name check.
		Map<String, RfClass> filteredComponents = project.getAllComponents();
		if (filteredComponents == null || filteredComponents.isEmpty()) {
			return;
		}
		// Only the component map and the label are supplied here. Every other argument is passed
		// as null or false.
		checkCreatedInstanceNames(null, filteredComponents, null, "component's member variable", false, null, false);
	}
}
