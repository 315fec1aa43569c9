/*
 * UVM form of the assertion reporting check. Check_SVTB_14_1_2 drives the work, and this class
 * supplies UVM wording for its hooks. The errorReportingMacros default lists eight macros: info,
 * warning, error and fatal, each in a plain form and a _context form. Unlike the OVM variant it
 * carries labels for checking, reporting macros, assertions and verification, and its description
 * states that pre-waiving is supported.
 */
package ro.evvono.vlogdt.linter.guidelines;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_14_1_2;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;

/**
 * Check 6.2 - Assertion reporting must occur through UVM report macros.
 * <p>
 * Same as {@link Check_SVTB_14_1_2} but configured with UVM parameters.
 */
@CheckLabel(labels = {
        RuleLabel.CHECKING,
        RuleLabel.REPORTING_MACRO,
        RuleLabel.ASSERTION,
        RuleLabel.VERIFICATION
})
@CheckVersion("17.1.37")
@CheckID("UVM.6.2")
@CheckName("UVM.6.2")
@CheckTitle("Assertion reporting must occur through UVM report macros")
@CheckDescription("Assertions must not directly report errors to the console. All error / warning / info messages must be through" +
        " the `uvm_* report macros. Test pass / fail status parsing depends on the consistent UVM message format.\n\n" +
        "Implementation notes: `uvm_* report macros must be in the else block of the assertion.\n\n" +
        "Check supports pre-waiving.")
@CheckParameterOverride(name = "errorReportingMacros",
        defaultValue = "`uvm_info, `uvm_info_context, `uvm_warning, `uvm_warning_context, `uvm_error, `uvm_error_context, `uvm_fatal, `uvm_fatal_context")
public class Check_UVM_6_2 extends Check_SVTB_14_1_2 {

    // Forwards the project and category unchanged; the annotations carry all UVM-specific
    // configuration.
    public Check_UVM_6_2(OVMProject svProject, OVMComplianceCategory svComplianceCategory) {
        super(svProject, svComplianceCategory);
    }

    // Decided by isAssert() alone: any element for which it is false makes this return true.
    @Override
    protected boolean isNotConcurrentAssert(RfAssertExpect assertExpect) {
        return !assertExpect.isAssert();
    }

    // An assertion counts as unreported exactly when the inherited hasMacroElseReport returns
    // false for it. The macros it looks for come from the errorReportingMacros parameter rather
    // than from this class.
    @Override
    protected boolean isUnreported(RfAssertExpect assertExpect) {
        return !hasMacroElseReport(assertExpect);
    }

    // Same fixed text as the OVM variant, so reports read alike across the two methodologies.
    @Override
    protected String getUnreportedMessage() { return "Assertion reporting is not done through report macros"; }

    @Override
    protected String reportTimeouts() { return "No assertions without report macros in else branch found"; }

}
