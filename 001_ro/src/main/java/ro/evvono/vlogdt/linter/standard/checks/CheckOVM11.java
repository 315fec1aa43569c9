/*
 * Checks that sequencer classes use the right sequence-library macro in new(). runCheck splits the
 * project's sequencers into two groups, one expected to use the lib-and-item macro and one the
 * lib-only macro. It passes each group, with a single accepted macro name, to checkMacroUsage from
 * AbstractMacroUseCheck. allowVirtualSequencersWithDefaultParameters chooses whether the split
 * comes from each sequencer's type parameters or from the project's driver and virtual sequencer
 * maps.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.svtb.AbstractMacroUseCheck;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

@CheckVersion("3.1")
@CheckID("XVM11")
@CheckName("XVM11")
@CheckTitle("`xvm_update_sequence_lib, `xvm_update_sequence_lib_and_item")
@CheckDescription("Sequencer classes derived from xvm_sequencer must include "
		+ "the proper macro in the new() method." + "\nSequencers must have `xvm_update_sequence_lib_and_item() or `xvm_update_sequence_lib"
		          + " in new(). Please refer to example in XVM10." + "\n\nNote: The `xvm_update_sequence_lib macro should be used when defining a virtual sequencer " + "while `xvm_update_sequence_lib_and_item macro should be used for driver sequencers."
		          + "\n\nCheck supports pre-waiving.")
public class CheckOVM11 extends AbstractMacroUseCheck {

	/**
	 * Boolean parameter, default true, that chooses between the two ways runCheck splits
	 * sequencers across the macros.
	 */
	@CheckParameter(
			defaultValue = "true", name = "allowVirtualSequencersWithDefaultParameters", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN,
			description = "When true, virtual sequencers will be considered as sequencers with default parameters. "
			              + "All non-virtual sequencers are considered driver sequencers.")
	private boolean allowVirtualSequencersWithDefaultParameters;

	public CheckOVM11(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// Both branches below check only sequencers, so without sequencerClasses there is nothing
		// to check.
		if (project.sequencerClasses.isEmpty()) {
			return;
		}
		// select Macros based on legacy (OVM) or non-legacy (UVM) mode
		boolean legacyMode = project.getLibraryKind() == 1;
		String updateSequenceLibAndItem = legacyMode ? "`ovm_update_sequence_lib_and_item" : "`uvm_update_sequence_lib_and_item";
		String updateSequenceLib = legacyMode ? "`ovm_update_sequence_lib" : "`uvm_update_sequence_lib";

		// Both groups start as empty NullProtectedLists; in the else branch they are replaced by
		// the value views of the project's maps.
		Collection<RfClass> sequencersToCheckUpdateSequenceLibAndItem = new NullProtectedList<RfClass>();
		Collection<RfClass> sequencersToCheckUpdateSequenceLib = new NullProtectedList<RfClass>();

		// When true, sequencers parameterized with the default sequencer and item types go to the
		// lib-only macro and the other sequencers to the lib-and-item macro.
		if (allowVirtualSequencersWithDefaultParameters) {
			for (RfClass element : project.sequencerClasses.values()) {
				// Null entries in the sequencer map are skipped rather than put into either group.
				if (element != null) {
					if (LintUtils.isParentSpecializedWithout(element, project.sequencerClass, project.sequenceItemClass)) {
						sequencersToCheckUpdateSequenceLib.add(element);
					} else {
						sequencersToCheckUpdateSequenceLibAndItem.add(element);
					}
				}
			}
		} else {
			// Otherwise the split comes from the project's driver and virtual sequencer maps.
			sequencersToCheckUpdateSequenceLibAndItem = project.getDriverSequencers().values();
			sequencersToCheckUpdateSequenceLib = project.getVirtualSequencers().values();
		}

		// Each call gets a one-element set of accepted macros plus the macro name used in
		// messages, and both calls look inside the method named new.
		checkMacroUsage(sequencersToCheckUpdateSequenceLibAndItem, "new", new HashSet<String>(Arrays.asList(updateSequenceLibAndItem)), updateSequenceLibAndItem);
		checkMacroUsage(sequencersToCheckUpdateSequenceLib, "new", new HashSet<String>(Arrays.asList(updateSequenceLib)), updateSequenceLib);
	}

	@Override
	public boolean shouldPrintWarningMessage() {
		// Always true: this check relies on driver sequencers, whose support is deprecated.
		return true;
	}

}
