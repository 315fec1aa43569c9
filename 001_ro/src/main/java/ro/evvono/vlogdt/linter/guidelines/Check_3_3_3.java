/*
 * Requires each sequence class to register with the factory through one of the object utils
 * macros. runCheck picks the accepted macro names for the library in use. It then hands them, with
 * the sequence classes, to checkMacroUtilsBeginEnd from AbstractUtilsMacroCheck, which does the
 * matching.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.Arrays;
import java.util.HashSet;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;

@CheckVersion("3.1")
@CheckID("XVM.3.3.3")
@CheckName("XVM.3.3.3")
@CheckLabel(labels = { RuleLabel.UVM_SEQUENCE, RuleLabel.REGISTRATION_MACRO, RuleLabel.FACTORY_REGISTRATION, RuleLabel.VERIFICATION })
@CheckTitle("Required Macro Call - Factory Registration")
@CheckDescription(""
		+ "The sequence must register with the factory.\n"
		+ "For non-parameterized items:\n"
		+ "`xvm_object_utils(my_seq)\n"
		+ "For parameterized items:\n"
		+ "`xvm_object_param_utils(my_seq#(my_params))\n"
		+ "Registering with the factory is required for sequence creation and easy sequence overriding."
		+ "")
public class Check_3_3_3 extends AbstractUtilsMacroCheck {

	public Check_3_3_3(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// With no sequence classes there is nothing to check, so the macro sets are never built.
		if (project.sequenceClasses.isEmpty()) {
			return;
		}

		// A library kind equal to 1 selects the ovm_ macro names; every other value selects the
		// uvm_ names, which also accept the abstract variants.
		boolean isPreUvmOvm = project.getLibraryKind() == 1;

		// The five slots come in a fixed order: plain utils, utils_begin, param_utils,
		// param_utils_begin, then the single end macro. Each set lists alternatives, so in a uvm
		// project either `uvm_object_utils or `uvm_object_abstract_utils fills the first slot.
		Macros macros = new Macros(
				new HashSet<String>(isPreUvmOvm ? Arrays.asList("`ovm_object_utils") : Arrays.asList("`uvm_object_utils", "`uvm_object_abstract_utils")),
				new HashSet<String>(isPreUvmOvm ? Arrays.asList("`ovm_object_utils_begin") : Arrays.asList("`uvm_object_utils_begin", "`uvm_object_abstract_utils_begin")),
				new HashSet<String>(isPreUvmOvm ? Arrays.asList("`ovm_object_param_utils") : Arrays.asList("`uvm_object_param_utils", "`uvm_object_abstract_param_utils")),
				new HashSet<String>(
						isPreUvmOvm ? Arrays.asList("`ovm_object_param_utils_begin")
								: Arrays.asList("`uvm_object_param_utils_begin", "`uvm_object_abstract_param_utils_begin")),
				isPreUvmOvm ? "`ovm_object_utils_end" : "`uvm_object_utils_end");

		// Whether abstract macros are defined is passed separately from the sets, because the uvm
		// sets above include the abstract names in any case.
		checkMacroUtilsBeginEnd(project.sequenceClasses, hasAbstractMacrosDefined(), macros, true);
	}

}
