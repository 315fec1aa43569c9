/*
 * Checks the factory registration macros of sequence classes. It returns early when the project
 * has none. Otherwise it builds one Macros value by library kind, using the OVM sequence macros
 * for kind 1 and the UVM object macros for any other kind, and passes the sequence list to
 * checkMacroUtilsBeginEnd, which does the matching.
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
 * CheckUVM5 rule implementation
 */
@CheckVersion("3.1")
@CheckID("XVM5")
@CheckName("XVM5")
@CheckLabel(labels = { RuleLabel.FACTORY_REGISTRATION, RuleLabel.UVM_SEQUENCE, RuleLabel.REGISTRATION_MACRO, RuleLabel.VERIFICATION })
@CheckTitle("Sequence Factory Registration")
@CheckDescription("Verify that sequence declaration contains proper usage of the `uvm_object_utils macro: `uvm_object_utils(seq_type, sequencer_type) or `uvm_object_begin() ... `uvm_object_utils_end.\n\n"
		+ "Exception: Virtual sequences are not checked.")
@CheckParameterOverride(name = "allowBeginEndMacros", defaultValue = "true", isVisible = false)
public class CheckUVM5 extends AbstractUtilsMacroCheck {

	public CheckUVM5(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// nothing to do if we don't have any sequence classes
		if(project.sequenceClasses.isEmpty()) {
			return;
		}

		Macros macros = null;
		if(project.getLibraryKind() == 1) {
			// For OVM only the plain and begin sequence macros are given, so both param sets are
			// null. The end macro closes the begin form.
			macros = new Macros(new HashSet<String>(Arrays.asList(new String[] { "`ovm_sequence_utils" })),
					new HashSet<String>(Arrays.asList(new String[] { "`ovm_sequence_utils_begin" })), null, null, "`ovm_sequence_utils_end");
		} else {
			// These sets are identical to the object macros CheckUVM2 uses for sequence items and
			// UVM sequences, so both checks accept the same registrations.
			macros = new Macros(new HashSet<String>(Arrays.asList(new String[] { "`uvm_object_utils", "`uvm_object_abstract_utils" })),
					new HashSet<String>(Arrays.asList(new String[] { "`uvm_object_utils_begin", "`uvm_object_abstract_utils_begin" })),
					new HashSet<String>(Arrays.asList(new String[] { "`uvm_object_param_utils", "`uvm_object_abstract_param_utils" })),
					new HashSet<String>(Arrays.asList(new String[] { "`uvm_object_param_utils_begin", "`uvm_object_abstract_param_utils_begin" })),
					"`uvm_object_utils_end");
		}

		// hasAbstractMacrosDefined() supplies the virtual-class flag, evaluated at the time of
		// this call. The final true matches the other registration checks.
		checkMacroUtilsBeginEnd(project.sequenceClasses, hasAbstractMacrosDefined(), macros, true);
	}

}
