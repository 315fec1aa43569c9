/*
 * Defines lint rule R.1013, which adds no logic of its own and reuses the inherited
 * override-method check from AbstractOverrideMethodFromParentClassCheck. The class annotations
 * supply the rule's metadata and the parameter defaults that point that inherited check at do_pack
 * and do_unpack on sequence item subclasses.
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

/**
 * The version, ID, name, labels, title and description annotations only describe the rule; the
 * parameter overrides below are what set the checked methods and classes.
 */
@CheckVersion("21.1.28")
@CheckID("R.1013")
@CheckName("R.1013")

@CheckLabel( labels = {
    RuleLabel.UVM_SEQUENCE,
    RuleLabel.SEQUENCE_ITEM,
    RuleLabel.OVERRIDE,
    RuleLabel.VERIFICATION
} )

@CheckTitle("Sequence items must implement do_pack and do_unpack")
@CheckDescription("All classes that inherit from xvm_sequence_item must override do_pack() and do_unpack() for the purpose of reusability.\n"
	+ "They would be called whenever a transaction needs to be serialized, passed over the DPI, or treated as a packed vector in order to alias certain fields.\n\n"
	+ "Check supports pre-waiving.")

@CheckParametersOverrides({
    // All three overrides are marked not visible, and methodName holds both required method names
    // in one comma-separated value.
    @CheckParameterOverride( name = "methodName", defaultValue = "do_pack,do_unpack", isVisible = false),
    @CheckParameterOverride( name = "baseClass", defaultValue = "xvm_pkg::xvm_sequence_item", isVisible = false),
    @CheckParameterOverride( name = "skipBaseClasses", defaultValue = "xvm_pkg::xvm_sequence", isVisible = false)
})

public class Check_R_1013 extends AbstractOverrideMethodFromParentClassCheck {
    /**
     * {@link OVMComplianceCheck}
     */
    public Check_R_1013(OVMProject ovmProject, OVMComplianceCategory category) {
        // The project and category pass to the parent unchanged, since this class keeps no state
        // of its own.
        super(ovmProject, category);
    }
}
