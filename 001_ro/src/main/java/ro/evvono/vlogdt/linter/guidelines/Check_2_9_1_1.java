/*
 * Supplies coverage collector classes to the inherited name check, which tests them against a
 * 'suffix' parameter defaulting to '_cov'. The autofix is attached by annotation. This subclass
 * provides only the classes to check and the wording of the message.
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
 * A coverage collector class name must end with _cov
 */
@CheckVersion("3.1")
@CheckID("XVM.2.9.1.1")
@CheckName("XVM.2.9.1.1")
@CheckLabel(labels = {RuleLabel.NAME, RuleLabel.COVERAGE, RuleLabel.CLASS, RuleLabel.STYLING, RuleLabel.VERIFICATION })
@CheckTitle("Coverage Collector Class Name")
@CheckDescription("A coverage collector class name must end with the '_cov' suffix." +
	"\n\n"+
	"Examples for default suffix = '_cov':\n" +
	"class my_cov extends base_cov; endclass // allowed\n" +
	"class my_class extends base_cov; endclass // not allowed\n\n" +
	"Check supports auto-correcting.\n" +
	"Check supports pre-waiving."
	)
@CheckAutofix(Autofix_XVM_Names.class)
@CheckParameterOverride(name="suffix", defaultValue="_cov", isVisible=true)

public class Check_2_9_1_1 extends AbstractNameCheck {

	/**
	 * A coverage collector class name must end with _cov
	 */
	public Check_2_9_1_1 (OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Builds the hit message from the element name and the suggestion text. With name my_class and
	// suggestion '_cov' it returns "Coverage collector 'my_class' must have one of the following
	// suffixes: _cov!".
	@Override
	protected String suggestName(RfNamedElement original, String suggestion) {
		return "Coverage collector '" + original.getName() +
				"' must have one of the following suffixes: " +
				suggestion + "!";
	}
	
	// Returns the project's coverageCollectorClasses map itself, not a copy, as the set of classes
	// to check. Changes made to it through this reference affect the shared project state.
	@Override
	protected Map<String, RfClass> onElement() {
		return project.coverageCollectorClasses;
	}
}
