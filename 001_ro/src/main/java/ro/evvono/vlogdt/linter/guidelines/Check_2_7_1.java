/*
 * Flags environment classes whose names lack a configured suffix. The suffix is '_env' by default,
 * and a naming autofix is registered for renaming. The class supplies only two hooks to its
 * superclass: the map of classes to inspect, taken from the project's environment classes, and the
 * message for a violating element. The name test itself belongs to the superclass.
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
 * This check fires the elements of type *Env class with a
 * name IS NOT ending with an _env suffix
 *
 */
@CheckVersion("3.1")
@CheckID("XVM.2.7.1")
@CheckName("XVM.2.7.1")
@CheckLabel(labels = { RuleLabel.NAME, RuleLabel.STYLING, RuleLabel.CLASS, RuleLabel.ENVIRONMENT, RuleLabel.VERIFICATION })
@CheckTitle("Environment Class Name")
@CheckDescription("An environment class name must end with the '_env' suffix.\n"
		+ "\nExamples for default suffix = '_env':"
		+ "\nclass my_env extends uvm_env; endclass // allowed"
		+ "\nclass my_class extends uvm_env; endclass // not allowed"
		+ "\n\nCheck supports auto-correcting."
		+ "\nCheck supports pre-waiving.")
@CheckAutofix(Autofix_XVM_Names.class)
@CheckParameterOverride(name = "suffix", defaultValue = "_env", isVisible = true)
public class Check_2_7_1 extends AbstractNameCheck {
	
	// The project supplies the class map read by onElement, and the category is handed to the
	// superclass unchanged.
	public Check_2_7_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Builds the violation message from the element name and the suffix text. For element
	// 'my_class' and suffix '_env' the result is: Environment 'my_class' must have one of the
	// following suffixes: _env!
	@Override
	protected String suggestName(RfNamedElement element, String suffix) {
		/* @formatter:off */
		return "Environment '" 
				+ element.getName() + "' "
				+ "must have one of the following suffixes: "
				+ suffix + "!";
		/* @formatter:on */
	}

	@Override
	protected Map<String, RfClass> onElement() {
		// The project's own map is returned, so the check sees whatever environment classes the
		// project holds at the moment of the call.
		return project.environmentClasses;
	}
}
