/*
 * Flags test classes whose names lack a configured suffix, '_test' by default, and registers the
 * shared naming autofix. Like Check_2_7_1, it provides only the map of classes to inspect and the
 * message for a violation. The map here is the project's test classes. The name test itself
 * belongs to the superclass.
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
 * This check fires the elements of type xvm_test class with a
 * name IS NOT ending with an _test suffix
 *
 */
@CheckVersion("3.1")
@CheckID("XVM.2.8.1")
@CheckName("XVM.2.8.1")
@CheckLabel(labels = { RuleLabel.NAME, RuleLabel.TEST, RuleLabel.CLASS, RuleLabel.STYLING, RuleLabel.VERIFICATION })
@CheckTitle("Testcase Class Name")
@CheckDescription("A testcase class name must end with the '_test' suffix.\n"
	+ "\nExamples for default suffix = '_test':"
	+ "\nclass my_test extends uvm_test; endclass // allowed"
	+ "\nclass my_class extends uvm_test; endclass // not allowed"
	+ "\n\nCheck supports auto-correcting."
	+ "\nCheck supports pre-waiving.")
@CheckAutofix(Autofix_XVM_Names.class)
@CheckParameterOverride(name = "suffix", defaultValue = "_test", isVisible = true)
public class Check_2_8_1 extends AbstractNameCheck {
	
	public Check_2_8_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// For element 'my_class' and suffix '_test' the message reads: Test 'my_class' must have one
	// of the following suffixes: _test!
	@Override
	protected String suggestName(RfNamedElement element, String suffix) {
		/* @formatter:off */
		return "Test '" + element.getName() + "' "
				+ "must have one of the following suffixes: "
				+ suffix + "!";
		/* @formatter:on */
	}

	@Override
	protected Map<String, RfClass> onElement() {
		// The same project map is returned on every call, so any classes the project adds to it
		// are seen by the check.
		return project.testClasses;
	}
}
