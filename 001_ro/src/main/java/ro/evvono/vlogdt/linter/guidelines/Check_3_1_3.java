/*
 * Reports sequence item classes whose factory registration does not use an accepted utils macro.
 * runCheck picks the macro names for the project's methodology and builds four macro sets: plain,
 * begin, parameterized and parameterized begin. It adds the single closing macro, wraps everything
 * in a Macros value and hands it to the inherited checkMacroUtilsBeginEnd in one call that covers
 * all sequence item classes. A project with no sequence item classes is left unchecked.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;

/**
 * Check guideline XVM.3.1.3
 */
//@formatter:off
@CheckVersion("3.1")
@CheckID("XVM.3.1.3")
@CheckName("XVM.3.1.3")
@CheckLabel( labels = {RuleLabel.FACTORY_REGISTRATION, RuleLabel.REGISTRATION_MACRO, RuleLabel.SEQUENCE_ITEM, RuleLabel.VERIFICATION} )
@CheckTitle( "Factory registration macros for sequence items" )
@CheckDescription ("The sequence item must register with the factory\n"
+ "For non-parameterized items:\n"
+ "`xvm_object_utils(my_item)\n"
+ "For parameterized items:\n"
+ "`xvm_object_param_utils(my_item#(my_params))\n"
+ "Registering with the factory is required for item creation and easy item overriding.")
@CheckParameterOverride(name="allowBeginEndMacros", defaultValue="true")
//@formatter:on
public class Check_3_1_3 extends AbstractUtilsMacroCheck {

	public Check_3_1_3(OVMProject project, OVMComplianceCategory compCat) {
		super(project, compCat);
	}

	@Override
	public void runCheck() {

		// Returning here skips building the macro sets when there are no sequence item classes to
		// check.
		if (project.sequenceItemClasses.isEmpty()) {
			return;
		}

		// methodology version 1 selects the OVM macros, anything else the UVM ones
		boolean ovmMethodology = (project.getLibraryKind() == 1);

		List<String> utilsMacros;
		List<String> beginMacros;
		List<String> paramUtilsMacros;
		List<String> paramBeginMacros;
		String closeMacro;

		if (ovmMethodology) {
			utilsMacros = Arrays.asList("`ovm_object_utils");
			beginMacros = Arrays.asList("`ovm_object_utils_begin");
			paramUtilsMacros = Arrays.asList("`ovm_object_param_utils");
			paramBeginMacros = Arrays.asList("`ovm_object_param_utils_begin");
			closeMacro = "`ovm_object_utils_end";
		} else {
			// The UVM lists also accept the abstract variants, so each UVM set holds two names
			// where each OVM set holds one.
			utilsMacros = Arrays.asList("`uvm_object_utils", "`uvm_object_abstract_utils");
			beginMacros = Arrays.asList("`uvm_object_utils_begin", "`uvm_object_abstract_utils_begin");
			paramUtilsMacros = Arrays.asList("`uvm_object_param_utils", "`uvm_object_abstract_param_utils");
			paramBeginMacros = Arrays.asList("`uvm_object_param_utils_begin", "`uvm_object_abstract_param_utils_begin");
			closeMacro = "`uvm_object_utils_end";
		}

		// Each fixed-size list from Arrays.asList is copied into a new HashSet before it is handed
		// to Macros; the closing macro stays a single string rather than a set.
		Macros allowedMacros = new Macros(new HashSet<String>(utilsMacros), new HashSet<String>(beginMacros), new HashSet<String>(paramUtilsMacros),
				new HashSet<String>(paramBeginMacros), closeMacro);

		// The abstract-macro flag is read from hasAbstractMacrosDefined() at call time, while the
		// final true is a fixed argument for this guideline.
		checkMacroUtilsBeginEnd(project.sequenceItemClasses, hasAbstractMacrosDefined(), allowedMacros, true);
	}

}
