/*
 * Requires every agent class name to end with the configured suffix, which defaults to "_agent".
 * AbstractNameCheck does the comparison and reporting over the classes returned by onElement. This
 * class adds the agent-specific message, and Autofix_XVM_Names is registered to rename offenders.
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
 * 
 * Agent class name must end with the '_agent' suffix
 *
 *
 */
@CheckID("XVM.2.6.1")
@CheckName("XVM.2.6.1")
@CheckVersion("3.1")
@CheckTitle("Agent Class Name")
@CheckDescription("An agent class name must end with the '_agent' suffix.\n\n"
		+ "Examples for default suffix = '_agent':\n"
		+ "class my_agent extends uvm_agent; endclass // allowed\n"
		+ "class my_class extends uvm_agent; endclass // not allowed\n\n"
		+ "Check supports auto-correcting.\n"
		+ "Check supports pre-waiving."
		)
@CheckAutofix(Autofix_XVM_Names.class)
@CheckParameterOverride(name = "suffix", defaultValue = "_agent", isVisible = true)
@CheckLabel(labels = {RuleLabel.NAME,RuleLabel.AGENT,RuleLabel.CLASS,RuleLabel.STYLING,RuleLabel.VERIFICATION})
public class Check_2_6_1 extends AbstractNameCheck {

	public Check_2_6_1(OVMProject project, OVMComplianceCategory parentCategory) {
		super(project, parentCategory);
	}

	@Override
	protected String suggestName(RfNamedElement def, String suffix) {
		return "Agent '" + def.getName() + "' must have one of the following suffixes: " + suffix +  "!";
	}

	@Override
	protected Map<String, RfClass> onElement() {
		return project.agentClasses;
	}

}
