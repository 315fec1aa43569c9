/*
 * Adapts the shared factory-registration check to object classes. getMacros supplies the
 * object-registration macro names for the OVM or UVM flavour, and findRegisteredClasses supplies
 * the object classes whose registration is checked. The overrides make
 * allowNonParamUtilsForBaseClasses and allowBeginEndMacros visible, and give the first its own
 * description.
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
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParametersOverrides;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfClass;

@CheckVersion("20.1.6")
@CheckID( "XVM.2.1.1.6" )
@CheckName( "XVM.2.1.1.6" )
@CheckLabel( labels = { RuleLabel.FACTORY_REGISTRATION_MACRO, RuleLabel.OBJECT, RuleLabel.CLASS,
		RuleLabel.VERIFICATION } )
@CheckTitle( "Factory registration macros for objects" )
@CheckDescription("Objects must use factory registration for objects (with specific exceptions).\n" + 
		"For non-parameterized classes this is `xvm_object_utils. For parameterized classes this is `xvm_object_param_utils.\n"
		+ 
		"Example:\n" + 
		"`xvm_object_utils(my_object)\n" + 
		"`xvm_object_param_utils(my_object#(my_params))" )
@CheckParametersOverrides( {
		@CheckParameterOverride(name="allowNonParamUtilsForBaseClasses", isVisible = true, description = "Comma separated list of base classes for whose children it is allowed to use `xvm_object_utils instead of `xvm_object_param_utils."),
		@CheckParameterOverride(name="allowBeginEndMacros", isVisible = true)})
public class Check_2_1_1_6 extends AbstractFactoryRegistrationMacros {

	public Check_2_1_1_6( OVMProject project, OVMComplianceCategory category ) {
		super( project, category );
	}

	/**
	 * 1 - xvm_object_utils
	 * 2 - xvm_object_utils_begin
	 * 3 - xvm_object_param_utils
	 * 4 - xvm_object_param_utils_begin
	 * 5 - *_end
	 */
	@Override
	protected Macros getMacros(boolean ovm) {
		// For UVM, each of the four sets also accepts the abstract variant of the macro, while OVM
		// has a single name per set. The end macro is one string shared by both begin forms. The
		// names keep their leading backtick, as the macros are written in source.
		return new Macros(
		new HashSet<String>(ovm? Arrays.asList("`ovm_object_utils") :
			Arrays.asList("`uvm_object_utils", "`uvm_object_abstract_utils")),
		new HashSet<String>(ovm? Arrays.asList("`ovm_object_utils_begin") :
			Arrays.asList("`uvm_object_utils_begin", "`uvm_object_abstract_utils_begin")),
		new HashSet<String>(ovm? Arrays.asList("`ovm_object_param_utils") :
			Arrays.asList("`uvm_object_param_utils", "`uvm_object_abstract_param_utils")),
		new HashSet<String>(ovm? Arrays.asList("`ovm_object_param_utils_begin") :
			Arrays.asList("`uvm_object_param_utils_begin", "`uvm_object_abstract_param_utils_begin")),
		ovm ? "`ovm_object_utils_end" : "`uvm_object_utils_end");
	}

	/**
	 * Object classes of the project whose registration is checked.
	 */
	@Override
	protected Map<String, RfClass> findRegisteredClasses() {
		// A new map is filled from the project's objects, so adding or removing entries in the
		// result leaves the project's own map unchanged; the RfClass entries themselves are
		// shared.
		Map<String, RfClass> result = new HashMap<String, RfClass>();

		result.putAll( project.getAllObjects() );

		return result;
	}

}
