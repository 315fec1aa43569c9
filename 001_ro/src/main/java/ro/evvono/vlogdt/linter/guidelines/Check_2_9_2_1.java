/*
 * Supplies scoreboard classes to the inherited name check. That check enforces a 'suffix'
 * parameter defaulting to '_scb' and offers the name autofix declared by annotation.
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

@CheckVersion("3.1")
@CheckID("XVM.2.9.2.1")
@CheckName("XVM.2.9.2.1")
@CheckLabel(labels = {RuleLabel.NAME, RuleLabel.SCOREBOARD, RuleLabel.CLASS, RuleLabel.STYLING, RuleLabel.VERIFICATION })
@CheckTitle("Scoreboard Class Name")
@CheckDescription("A scoreboard class name must end with the '_scb' suffix." +
	"\n\n"+
	"Examples for default suffix = '_scb':\n" +
	"class my_scb extends uvm_scoreboard; endclass // allowed\n" +
	"class my_class extends uvm_scoreboard; endclass // not allowed\n\n" +
	"Check supports auto-correcting.\n" +
	"Check supports pre-waiving."
	)

@CheckAutofix(Autofix_XVM_Names.class)
@CheckParameterOverride(name="suffix", defaultValue="_scb", isVisible=true)
public class Check_2_9_2_1 extends AbstractNameCheck {

	/**
	 * A scoreboard class name must end with _scb
	 */
	public Check_2_9_2_1 (OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	protected String suggestName(RfNamedElement original, String suggestion) {
		// With name my_class and suggestion '_scb', the message reads "Scoreboard 'my_class' must
		// have one of the following suffixes: _scb!".
		return "Scoreboard '" + original.getName() +
				"' must have one of the following suffixes: " +
				suggestion + "!";
	}
	
	@Override
	protected Map<String, RfClass> onElement() {
		// Returns the project's scoreboardClasses map itself, not a copy, as the classes to check.
		// Changes made to it through this reference affect the shared project state.
		return project.scoreboardClasses;
	}
}
