/*
 * Requires every class inheriting from the sequence item base to override do_record, as the
 * description states, without any code of its own. The inherited
 * AbstractOverrideMethodFromParentClassCheck does the checking, and this class only fixes that
 * parent's parameters through annotations.
 */
package ro.evvono.vlogdt.linter.rules;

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
import ro.evvono.vlogdt.linter.svtb.AbstractOverrideMethodFromParentClassCheck;

@CheckVersion("21.1.32")

@CheckID("R.1037")
@CheckName("R.1037")
@CheckLabel(labels = {RuleLabel.SEQUENCE_ITEM,  RuleLabel.OVERRIDE, RuleLabel.VERIFICATION})
@CheckTitle("Sequence items must implement do_record")
@CheckDescription("All classes that inherit from xvm_sequence_item must override do_record.\n\n" +
        "Check supports pre-waiving.")
@CheckParametersOverrides({
    // Fixes methodName to do_record, baseClass to xvm_pkg::xvm_sequence_item and skipBaseClasses
    // to xvm_pkg::xvm_sequence. All three are marked not visible, so users of this rule cannot
    // change them.
    @CheckParameterOverride( name = "methodName",  defaultValue = "do_record", isVisible = false),
    @CheckParameterOverride( name = "baseClass", defaultValue = "xvm_pkg::xvm_sequence_item", isVisible = false),
    @CheckParameterOverride( name = "skipBaseClasses", defaultValue = "xvm_pkg::xvm_sequence", isVisible = false)
})
public class Check_R_1037 extends AbstractOverrideMethodFromParentClassCheck {
    
    /**
     * Constructor
     * @param project project
     * @param definition rule definition
     */
    public Check_R_1037(OVMProject project, OVMComplianceCategory definition) {
        // Nothing else is set up here, because all state and checking belong to the parent class.
        super(project, definition);
    }
}
