/*
 * Applies the factory-registration macro check to component classes, supplying the accepted macro
 * names and the classes to examine to AbstractFactoryRegistrationMacros. getMacros chooses the OVM
 * or the UVM spelling of each macro group from its flag, and the UVM groups also accept the
 * abstract variants. findRegisteredClasses returns every component the project knows.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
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

/**
 * Check 2_1_1_1.
 */
@CheckVersion("3.1")
@CheckID("XVM.2.1.1.1")
@CheckName("XVM.2.1.1.1")
@CheckLabel(labels = { RuleLabel.FACTORY_REGISTRATION,
		RuleLabel.REGISTRATION_MACRO, RuleLabel.CLASS,
		RuleLabel.VERIFICATION })
@CheckTitle("Factory registration macros for components")
@CheckDescription("Component must use factory registration for components (with specific exceptions).\n"
		+ "For non-parameterized classes this is `xvm_component_utils. For parameterized classes this is `xvm_component_param_utils.\n"
		+ "Example:\n"
		+ "`xvm_component_utils(my_component)\n"
		+ "`xvm_component_param_utils(my_component#(my_params))")
public class Check_2_1_1_1 extends AbstractFactoryRegistrationMacros {

	/**
	 * Constructor.
	 * 
	 * @param ovmProject
	 * @param category
	 */
	public Check_2_1_1_1(OVMProject ovmProject, OVMComplianceCategory category) {
		super(ovmProject, category);
	}

	// Arguments are passed in this order: the utils set, the utils_begin set, the param_utils set,
	// the param_utils_begin set, then the single end macro. For example, with useOvm false the
	// first set holds "`uvm_component_utils" and "`uvm_component_abstract_utils".
	@Override
	protected AbstractUtilsMacroCheck.Macros getMacros(boolean useOvm) {
		return new AbstractUtilsMacroCheck.Macros(
				new HashSet<String>(useOvm ? Arrays
						.asList(new String[] { "`ovm_component_utils" })
						: Arrays.asList(new String[] {
								"`uvm_component_utils",
								"`uvm_component_abstract_utils" })),
				new HashSet<String>(
						useOvm ? Arrays
								.asList(new String[] { "`ovm_component_utils_begin" })
								: Arrays.asList(new String[] {
										"`uvm_component_utils_begin",
										"`uvm_component_abstract_utils_begin" })),
				new HashSet<String>(
						useOvm ? Arrays
								.asList(new String[] { "`ovm_component_param_utils" })
								: Arrays.asList(new String[] {
										"`uvm_component_param_utils",
										"`uvm_component_abstract_param_utils" })),
				new HashSet<String>(
						useOvm ? Arrays
								.asList(new String[] { "`ovm_component_param_utils_begin" })
								: Arrays.asList(new String[] {
										"`uvm_component_param_utils_begin",
										"`uvm_component_abstract_param_utils_begin" })),
				useOvm ? "`ovm_component_utils_end"
						: "`uvm_component_utils_end");
	}

	// The components are copied into a new HashMap, so changes made to the returned map leave the
	// project's own map untouched.
	@Override
	protected Map<String, RfClass> findRegisteredClasses() {
		Map<String, RfClass> componentClasses = new HashMap<String, RfClass>();
		componentClasses.putAll(project.getAllComponents());
		return componentClasses;

	}
}
