/*
 * Checks factory registration macros across the testbench class groups the project model collects.
 * These are monitors, agents, drivers, environments, classes matched by the
 * "testbenchClassNamePattern" parameter, tests, sequencers, sequence items and sequences.
 * Component groups run first against a component macro family; then the shared macros variable is
 * rebuilt with object macros for items and sequences. The library kind chooses OVM or UVM names
 * and also decides where sequencers go: with the components under UVM, or with their own OVM
 * sequencer set at the end. runCheck adds no hits itself; matching is left to
 * checkMacroUtilsBeginEnd.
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
import ro.evvono.vlogdt.linter.base.annotations.CheckParametersOverrides;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.guidelines.AbstractUtilsMacroCheck;

/**
 * XVM2 rule implementation
 */
@CheckVersion("3.1")
@CheckID("XVM2")
@CheckName("XVM2")
@CheckLabel(labels = { RuleLabel.FACTORY_REGISTRATION, RuleLabel.REGISTRATION_MACRO, RuleLabel.COMPONENT, RuleLabel.VERIFICATION })
@CheckTitle("Recommended use of the factory registration macros")
@CheckDescription("For the declaration of monitor, sequencer, driver, agent, environment, test and data items, check respectively the existence and consistency of:\n\n"
		+ "`xvm_component_utils (<class name declaration>) for classes derived from xvm_component\n"
		+ "`xvm_component_utils (<class name declaration>) for sequencers\n"
		+ "`xvm_object_utils (<class name declaration>, <sequencer name>) for sequences\n"
		+ "`xvm_object_utils (<class name declaration>) for classes sequence items\n\n"
		+ "For parameterized classes `xvm_*_param_utils or `xvm_*_param_utils_begin should be used.\n\n"
		+ "If `xvm_(object or component)_utils_begin macro is used the existence of `xvm_(object or component)_utils_end must be checked.\n\n"
		+ "If the pair of _begin _end is satisfied, between the two macro call the `xvm_field_<type> (<variable or instance name match>, <UVM_FLAG>) may (but not necessarily) exist.\n"
		+ "Refer to XVM reference manual for all supported types, with particular attention to the enum type which requires the extra field for the enum type name, and the XVM_FLAG.\n\n"
		+ "Exception: Virtual classes are not checked.\n\n"
		+ "When applying this rule for OVM library, the following are checked:\n\n"
		+ "`ovm_sequencer_utils (<class name declaration>) for sequencers\n"
		+ "`ovm_sequence_utils (<class name declaration>, <sequencer name>) for sequences")

@CheckParametersOverrides({ @CheckParameterOverride(name = "testbenchClassNamePattern", isVisible = true),
		@CheckParameterOverride(name = "allowBeginEndMacros", defaultValue = "true", isVisible = false) })
public class CheckUVM2 extends AbstractUtilsMacroCheck {
	public CheckUVM2(OVMProject project, OVMComplianceCategory category) {
		super(project, category);

	}

	@Override
	public void runCheck() {

		// nothing to do if there are no testbench classes
		if(project.testClasses.isEmpty() && project.environmentClasses.isEmpty() && project.agentClasses.isEmpty()
				&& project.monitorClasses.isEmpty() && project.driverClasses.isEmpty() && project.sequencerClasses.isEmpty()
				&& getClassesByParam("testbenchClassNamePattern").isEmpty() && project.sequenceItemClasses.isEmpty()
				&& project.sequenceClasses.isEmpty()) {
			// The check returns only when all nine groups are empty. Any single non-empty group
			// makes every call below run.
			return;
		}

		// 1 for OVM, 0 for UVM, based on project methodology version
		int initialOffset = (project.getLibraryKind() == 1) ? 1 : 0;
		// Computed once and reused in every call below, so all groups share the same treatment of
		// virtual classes.
		boolean checkVirtualClasses = hasAbstractMacrosDefined();

		// which macros can we accept?
		Macros macros = null;
		// The component macros must be set before the component calls below, because the same
		// variable is overwritten with object macros further down.
		if(project.getLibraryKind() == 1) {
			// this is OVM
			macros = new Macros(new HashSet<String>(Arrays.asList(new String[] { "`ovm_component_utils" })),
					new HashSet<String>(Arrays.asList(new String[] { "`ovm_component_utils_begin" })),
					new HashSet<String>(Arrays.asList(new String[] { "`ovm_component_param_utils" })),
					new HashSet<String>(Arrays.asList(new String[] { "`ovm_component_param_utils_begin" })),
					"`ovm_component_utils_end");
		} else {
			// Each UVM set also admits the abstract form, so `uvm_component_abstract_utils is
			// accepted wherever `uvm_component_utils is.
			macros = new Macros(new HashSet<String>(Arrays.asList(new String[] { "`uvm_component_utils",
					"`uvm_component_abstract_utils" })), new HashSet<String>(Arrays.asList(new String[] {
					"`uvm_component_utils_begin", "`uvm_component_abstract_utils_begin" })),
					new HashSet<String>(Arrays.asList(new String[] { "`uvm_component_param_utils", "`uvm_component_abstract_param_utils" })),
					new HashSet<String>(Arrays.asList(new String[] { "`uvm_component_param_utils_begin",
							"`uvm_component_abstract_param_utils_begin" })), "`uvm_component_utils_end");
		}

		// check classes
		checkMacroUtilsBeginEnd(project.monitorClasses, checkVirtualClasses, macros, true);
		checkMacroUtilsBeginEnd(project.agentClasses, checkVirtualClasses, macros, true);
		checkMacroUtilsBeginEnd(project.driverClasses, checkVirtualClasses, macros, true);
		checkMacroUtilsBeginEnd(project.environmentClasses, checkVirtualClasses, macros, true);
		// The pattern lookup is repeated here rather than reused from the emptiness test above, so
		// it is evaluated twice per run.
		checkMacroUtilsBeginEnd(getClassesByParam("testbenchClassNamePattern"), checkVirtualClasses, macros, true);
		checkMacroUtilsBeginEnd(project.testClasses, checkVirtualClasses, macros, true);

		// only an error if we are testing against UVM
		// sequencers in OVM are checked with the OVM sequencer macros below
		if(initialOffset == 0) {
			// initialOffset is 0 only when the library kind is not 1, which is the UVM case. Under
			// OVM, sequencers are skipped here and checked at the end with the OVM sequencer
			// macros.
			checkMacroUtilsBeginEnd(project.sequencerClasses, checkVirtualClasses, macros, true);
		}

		// what should we accept for object macros?
		if(project.getLibraryKind() == 1) {
			// this is OVM
			macros = new Macros(new HashSet<String>(Arrays.asList(new String[] { "`ovm_object_utils" })),
					new HashSet<String>(Arrays.asList(new String[] { "`ovm_object_utils_begin" })),
					new HashSet<String>(Arrays.asList(new String[] { "`ovm_object_param_utils" })),
					new HashSet<String>(Arrays.asList(new String[] { "`ovm_object_param_utils_begin" })), "`ovm_object_utils_end");
		} else {
			// This replaces the component macros, so every call from here on checks object macros.
			// That covers sequence items under both libraries and sequences under UVM.
			macros = new Macros(new HashSet<String>(Arrays.asList(new String[] { "`uvm_object_utils", "`uvm_object_abstract_utils" })),
					new HashSet<String>(Arrays.asList(new String[] { "`uvm_object_utils_begin", "`uvm_object_abstract_utils_begin" })),
					new HashSet<String>(Arrays.asList(new String[] { "`uvm_object_param_utils", "`uvm_object_abstract_param_utils" })),
					new HashSet<String>(Arrays.asList(new String[] { "`uvm_object_param_utils_begin", "`uvm_object_abstract_param_utils_begin" })),
					"`uvm_object_utils_end");
		}

		// check them
		checkMacroUtilsBeginEnd(project.sequenceItemClasses, checkVirtualClasses, macros, true);

		// for sequences, OVM and UVM check a bit differently!
		if(initialOffset == 0) {
			// UVM
			checkMacroUtilsBeginEnd(project.sequenceClasses, checkVirtualClasses, macros, true);
		} else {
			// OVM
			Macros seqMacros = new Macros(new HashSet<String>(Arrays.asList(new String[] { "`ovm_sequence_utils" })),
					new HashSet<String>(Arrays.asList(new String[] { "`ovm_sequence_utils_begin" })), null, null, "`ovm_sequence_utils_end");

			// The OVM sequence macros have no param forms, so the third and fourth sets are null,
			// as in CheckUVM5.
			checkMacroUtilsBeginEnd(project.sequenceClasses, checkVirtualClasses, seqMacros, true);

			// and, if OVM, sequencer classes are checked against the OVM sequencer macros
			Macros sequencerMacros = new Macros(new HashSet<String>(Arrays.asList(new String[] { "`ovm_sequencer_utils" })),
					new HashSet<String>(Arrays.asList(new String[] { "`ovm_sequencer_utils_begin" })),
					new HashSet<String>(Arrays.asList(new String[] { "`ovm_sequencer_param_utils" })),
					new HashSet<String>(Arrays.asList(new String[] { "`ovm_sequencer_param_utils_begin" })), "`ovm_sequencer_utils_end");

			// Together with the UVM branch above, sequencers are checked exactly once per run:
			// against component macros for UVM, or sequencer macros for OVM.
			checkMacroUtilsBeginEnd(project.sequencerClasses, checkVirtualClasses, sequencerMacros, true);
		}

	}
}
