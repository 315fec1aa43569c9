/*
 * Configures the inherited name check for sequence item classes. It hands over the project's
 * sequenceItemClasses map as the set of classes to examine, and builds the report text that names
 * the accepted suffixes. The suffix parameter defaults to "_item" and is user-visible, so projects
 * can change the required ending.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.Map;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_XVM_Names;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Autofix_XVM_Names is attached as the automatic correction for hits this check reports.
 */
@CheckVersion("3.1")
@CheckID("XVM.3.1.1")
@CheckName("XVM.3.1.1")
@CheckLabel(labels = {
		RuleLabel.NAME,
		RuleLabel.CLASS,
		RuleLabel.STYLING,
		RuleLabel.SEQUENCE_ITEM,
		RuleLabel.VERIFICATION})
@CheckTitle("Sequence Item Class Name")
@CheckDescription(
	  "The sequence item class name must end with the '_item' suffix.\n" +
		"\n" +
		"Examples for default suffix = '_item':\n" +
		"class my_seq_item extends uvm_sequence_item; endclass // allowed\n" +
		"class my_class extends uvm_sequence_item; endclass // not allowed\n" +
		"\n" +
		"Check supports auto-correcting.\n" +
		"Check supports pre-waiving."
)
@CheckAutofix(Autofix_XVM_Names.class)
@CheckParameterOverride(name = "suffix", defaultValue = "_item", isVisible = true)
public class Check_3_1_1 extends AbstractNameCheck {

	public Check_3_1_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	protected String suggestName(RfNamedElement node, String suggestionSuffix) {
		// suggestionSuffix is inserted as given. For example, node "my_class" with "_item" yields
		// "Sequence item 'my_class' must have one of the following suffixes: _item!".
		return "Sequence item '" + node.getName() + "' must have one of the following suffixes: " + suggestionSuffix + "!";
	}

	@Override
	protected Map<String, RfClass> onElement() {
		// Returns the project's own map reference, keyed by String, rather than building a new
		// collection.
		return project.sequenceItemClasses;
	}

}
