/*
 * Checks that every sequencer class in the project registers with the factory through the
 * component utils macros. It picks the OVM or UVM macro names from the project's library kind and
 * passes them, with the sequencer classes, to checkMacroUtilsBeginEnd in the base class, which
 * does the matching and reporting.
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

@CheckID("XVM.2.4.4")
@CheckName("XVM.2.4.4")
@CheckVersion("3.1")
@CheckTitle("Factory registration macros for sequencers")
@CheckDescription("The sequencer must register with the factory.\n"
		+ "For non-parameterized sequencers:\n"
		+ "`xvm_component_utils(my_sequencer)\n"
		+ "For parameterized sequencers:\n"
		+ "`xvm_component_param_utils(my_sequencer#(my_params))\n"
		+ "Registering with the factory is required for item creation and easy item overriding.\n\n"
		+ "Implementation Notes:\n"
		+ "The first macro argument is checked.")
@CheckLabel(labels = {RuleLabel.FACTORY_REGISTRATION_MACRO,RuleLabel.SEQUENCER,RuleLabel.VERIFICATION})
public class Check_2_4_4 extends AbstractUtilsMacroCheck {

	public Check_2_4_4(OVMProject project, OVMComplianceCategory parentCategory) {
		super(project, parentCategory);
	}

	@Override
	public void runCheck() {
	
		// Returning early when there are no sequencers skips building the macro sets, which no
		// check would use.
		if (project.sequencerClasses.isEmpty() ) return;
		
		// methodology version 1 uses the ovm_ macros, the others the uvm_ ones
		boolean isOVM = (project.getLibraryKind() == 1);
		// The Macros arguments are, in order, the plain, begin, parameterized and
		// parameterized-begin macro sets, then the single end macro. For example, when
		// getLibraryKind() is 1 each set holds one `ovm_ name. Otherwise each set holds two `uvm_
		// names, the plain one and its abstract variant.
		Macros macroStubs = new Macros(	new HashSet<String>(isOVM ? Arrays.asList("`ovm_component_utils") 			: 
										  						Arrays.asList("`uvm_component_utils","`uvm_component_abstract_utils")),
										new HashSet<String>(isOVM ? Arrays.asList("`ovm_component_utils_begin") 		: 
										   			  		  		Arrays.asList("`uvm_component_utils_begin","`uvm_component_abstract_utils_begin")), 										
									   	new HashSet<String>(isOVM ? Arrays.asList("`ovm_component_param_utils") 		: 
									   							  		Arrays.asList("`uvm_component_param_utils","`uvm_component_abstract_param_utils")), 
									   	new HashSet<String>(isOVM ? Arrays.asList("`ovm_component_param_utils_begin") 	: 
									   											Arrays.asList("`uvm_component_param_utils_begin","`uvm_component_abstract_param_utils_begin")), 
									   	isOVM ? "`ovm_component_utils_end" : "`uvm_component_utils_end");
		
	    // Whether abstract macros count comes from hasAbstractMacrosDefined(), so the abstract
	    // names placed in the sets above only take effect as the base check decides.
	    checkMacroUtilsBeginEnd(project.sequencerClasses, hasAbstractMacrosDefined(), macroStubs, true);
	}

}
