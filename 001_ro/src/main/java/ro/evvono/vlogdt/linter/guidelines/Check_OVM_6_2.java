/*
 * OVM form of the assertion reporting check. The parent Check_SVTB_14_1_2 drives the work, while
 * this class fills in its hooks with OVM wording. It also sets errorReportingMacros to the four
 * `ovm_ report macros: info, warning, error and fatal.
 */
package ro.evvono.vlogdt.linter.guidelines;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_14_1_2;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;

/**
 * Check 6.2 - Assertion reporting must occur through OVM report macros.
 * <p>
 * Same as {@link Check_SVTB_14_1_2} but configured with OVM parameters.
 */
@CheckVersion("17.1.37")
@CheckID("OVM.6.2")
@CheckName("OVM.6.2")
@CheckTitle("Assertion reporting must occur through OVM report macros")
@CheckDescription("Assertions must not directly report errors to the console. All error / warning / info messages must be through" +
        " the `ovm_* report macros. Test pass / fail status parsing depends on the consistent XVM message format.\n\n" +
        "Implementation notes: `ovm_* report macros must be in the else block of the assertion.")
@CheckParameterOverride(name = "errorReportingMacros",
        defaultValue = "`ovm_info, `ovm_warning, `ovm_error, `ovm_fatal")
public class Check_OVM_6_2 extends Check_SVTB_14_1_2 {

    /**
     * Forwards the project and category unchanged; all configuration comes from the annotations.
     */
    public Check_OVM_6_2(OVMProject svProject, OVMComplianceCategory svComplianceCategory) {
        super(svProject, svComplianceCategory);
    }

    /**
     * Decided by isAssert() alone: any element for which it is false makes this return true.
     */
    @Override
    protected boolean isNotConcurrentAssert(RfAssertExpect assertExpect) {
        return !assertExpect.isAssert();
    }

    /**
     * An assertion counts as unreported exactly when the inherited hasMacroElseReport returns
     * false for it.
     */
    @Override
    protected boolean isUnreported(RfAssertExpect assertExpect) {
        return !hasMacroElseReport(assertExpect);
    }

    /**
     * Fixed text that names no macro family, so it reads the same whatever macro list is
     * configured.
     */
    @Override
    protected String getUnreportedMessage() { return "Assertion reporting is not done through report macros"; }

    @Override
    protected String reportTimeouts() { return "No assertions without report macros in else branch found"; }
}
