/*
 * Reports component constructors that do not follow the plain name/parent form, leaving out
 * components whose ancestor is one of the library base classes listed below. runCheck copies the
 * project's remaining components into a new map keyed by full name and passes it to the inherited
 * checkConstructors, which inspects each constructor.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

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
@CheckID("XVM.2.1.4.1")
@CheckName("XVM.2.1.4.1")
@CheckLabel(labels = {RuleLabel.CONSTRUCTOR, RuleLabel.COMPONENT, RuleLabel.VERIFICATION})
@CheckTitle("Component Constructor")
@CheckDescription("The constructor for a component (or component derivative) must look as follows:\n" + //
		"\n" + //
		"function new(string name, xvm_component parent);\n" + //
		"  super.new(name, parent);\n" + //
		"endfunction\n" + //
		"\n" + //
		"The constructor cannot pass additional arguments.\n" + //
		"The constructor cannot contain additional lines - no constructing child components, no initializing members, no side effects.\n" + //
		"\n" + //
		"Implementation Notes:\n" + //
		" Coverage collector is an exception, the SVTB LRM requires that all coverage groups be constructed in the new method.\n" + //
		"\n" + //
		"Check supports pre-waiving.")
public class Check_2_1_4_1 extends AbstractConstructorCheck {

	// Ancestor names exempted when the library kind is 2. A component is left out of the
	// constructor check when the ancestor returned by findAncestorClass has one of these exact
	// simple names.
	private static final Set<String> uvmBaseClassNames = new HashSet<>(Arrays.asList("uvm_root", "uvm_port_component", "uvm_tlm_fifo", "uvm_tlm_req_rsp_channel", "uvm_algorithmic_comparator"));
	// Ancestor names exempted when the library kind is 1, compared the same way through getName().
	// Any other library kind exempts nothing.
	private static final Set<String> ovmBaseClassNames = new HashSet<>(Arrays.asList("ovm_root", "ovm_port_component", "tlm_fifo", "urm_fifo", "tlm_req_rsp_channel", "ovm_algorithmic_comparator",
			"avm_algorithmic_comparator"));

	public Check_2_1_4_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		Map<String, RfClass> filteredComponents = new HashMap<>();
		for (RfClass rfClass : project.getAllComponents().values()) {
			// A null ancestor exempts nothing. For example, under library kind 1 a component whose
			// ancestor is named tlm_fifo is skipped, but under kind 2 it is kept, because tlm_fifo
			// is not in the uvm set.
			RfClass ancestorRfClass = findAncestorClass(rfClass);
			if (ancestorRfClass != null && ((project.getLibraryKind() == 2 && uvmBaseClassNames.contains(ancestorRfClass.getName())) || //
					(project.getLibraryKind() == 1 && ovmBaseClassNames.contains(ancestorRfClass.getName())))) {

				continue;
			}
			filteredComponents.put(rfClass.getFullName(), rfClass);
		}
		// If filtering leaves nothing, checkConstructors is never called.
		if (filteredComponents.isEmpty()) {
			return;
		}
		checkConstructors(filteredComponents, true, false);
	}
}
