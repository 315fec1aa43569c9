/*
 * Checks the factory registration macros of the sequencer classes the project model has already
 * collected. It picks one macro family by library kind: the OVM sequencer macros when
 * getLibraryKind() is 1, and the UVM component macros otherwise. It packs them into a Macros value
 * and hands the sequencer list to checkMacroUtilsBeginEnd in the base class, which does the
 * matching.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.Arrays;
import java.util.HashSet;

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
import ro.evvono.vlogdt.linter.guidelines.AbstractUtilsMacroCheck;

/**
 * CheckUVM10 rule implementation
 */
@CheckVersion("3.1")
@CheckID("XVM10")
@CheckName("XVM10")
@CheckLabel(labels = { RuleLabel.FACTORY_REGISTRATION, RuleLabel.SEQUENCER, RuleLabel.REGISTRATION_MACRO, RuleLabel.VERIFICATION })
@CheckTitle("Sequencer Factory Registration")
@CheckDescription("For sequencer or virtual sequencer declaration, check the existence and consistence of `uvm_component_utils (<class name declaration>).\n\n"
		+ "For parameterized classes `uvm_component_param_utils or `uvm_component_param_utils_begin should be used.\n\n"
		+ "If `uvm_component_utils_begin macro is used the existence of `uvm_component_utils_end must be checked.\n\n"
		+ "If the pair of _begin _end is satisfied, check that between the two macro calls the `uvm_field_<type> (<variable or instance name match>, <UVM_FLAG>) may optionally exist.")
@CheckParameterOverride(name = "allowBeginEndMacros", defaultValue = "true", isVisible = false)
public class CheckUVM10 extends AbstractUtilsMacroCheck {

	public CheckUVM10(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// nothing to do if we don't have any sequencer classes
		if(project.sequencerClasses.isEmpty()) {
			// With no sequencers there is nothing to match, so returning here also skips building
			// the macro sets.
			return;
		}

		Macros macros = null;
		// Kind 1 is OVM, as in CheckUVM2. The Macros arguments are, in order: plain macros, begin
		// macros, param macros, param begin macros, and the single end macro that closes either
		// begin form.
		if(project.getLibraryKind() == 1) {
			macros = new Macros(new HashSet<String>(Arrays.asList(new String[] { "`ovm_sequencer_utils" })),
					new HashSet<String>(Arrays
							.asList(new String[] { "`ovm_sequencer_utils_begin" })),
					new HashSet<String>(Arrays
							.asList(new String[] { "`ovm_sequencer_param_utils" })),
					new HashSet<String>(Arrays
							.asList(new String[] { "`ovm_sequencer_param_utils_begin" })), "`ovm_sequencer_utils_end");
		} else {
			// In this branch the third set holds the plain param macros and the fourth set holds
			// the param_begin macros. CheckUVM2 passes them in the same order.
			macros = new Macros(new HashSet<String>(Arrays.asList(new String[] {
					"`uvm_component_utils", "`uvm_component_abstract_utils" })),
					new HashSet<String>(Arrays.asList(new String[] {
							"`uvm_component_utils_begin", "`uvm_component_abstract_utils_begin" })),
					new HashSet<String>(Arrays
							.asList(new String[] { "`uvm_component_param_utils",
									"`uvm_component_abstract_param_utils" })),
					new HashSet<String>(Arrays.asList(new String[] { "`uvm_component_param_utils_begin",
							"`uvm_component_abstract_param_utils_begin" })), "`uvm_component_utils_end");
		}

		// hasAbstractMacrosDefined() is passed where CheckUVM2 passes its checkVirtualClasses
		// flag. The final true matches the value CheckUVM2 and CheckUVM5 pass.
		checkMacroUtilsBeginEnd(project.sequencerClasses, hasAbstractMacrosDefined(), macros, true);

	}
}
