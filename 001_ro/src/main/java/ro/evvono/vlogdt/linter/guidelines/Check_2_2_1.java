/*
 * Checks driver class names against a suffix parameter whose default is '_driver', overridden to
 * stay visible. It supplies AbstractNameCheck with two things: the project's map of driver classes
 * through onElement, and the message text through suggestName. Autofix_XVM_Names is registered as
 * its automatic correction.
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
@CheckID("XVM.2.2.1")
@CheckName("XVM.2.2.1")
@CheckLabel (labels = {
	RuleLabel.NAME, RuleLabel.DRIVER, RuleLabel.CLASS, RuleLabel.STYLING, RuleLabel.VERIFICATION
})
@CheckTitle("Driver Class Name")
@CheckDescription("A driver class name must end with the '_driver' suffix.\n" +
                  "\n" +
                  "Examples for default suffix = '_driver':\n" +
                  "class my_driver extends uvm_driver #(ubus_transfer); endclass // allowed\n" +
                  "class my_class extends uvm_driver #(ubus_transfer); endclass // not allowed\n" +
                  "\n" +
		              "Check supports auto-correcting." + "\n" +
                  "Check supports pre-waiving."
)
@CheckAutofix(Autofix_XVM_Names.class)
@CheckParameterOverride(name = "suffix", defaultValue = "_driver", isVisible = true)
public class Check_2_2_1 extends AbstractNameCheck {

	public Check_2_2_1(OVMProject project, OVMComplianceCategory checkRoot) {
	    super(project, checkRoot);
	}

    @Override
    protected String suggestName(RfNamedElement element, String suffix) {
        // Example: for an element named my_class and suffix "_driver" this returns "Driver
        // 'my_class' must have one of the following suffixes: _driver!". The suffix string is
        // inserted exactly as passed.
        return "Driver '" + element.getName() + "' must have one of the following suffixes: " + suffix + "!";
    }

    @Override
    protected Map<String, RfClass> onElement() {
        // Returns the project's own map field, not a copy, so any change made through the result
        // changes the project's driver classes.
        return project.driverClasses;
    }
}
