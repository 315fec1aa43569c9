/*
 * Flags concurrent asserts and expects that have no name. Each assert or expect outside a waived
 * file is checked for anonymity and reported with a fixed message. The timeout is checked before
 * the waiver test on every element.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * This class implements "All checks should be named" (CHEX) check
 */
@CheckVersion("3.1")
@CheckID("CHEX")
@CheckName("CHEX")
@CheckLabel(labels = {RuleLabel.CHECKING, RuleLabel.NAME, RuleLabel.STYLING, RuleLabel.ASSERTION, RuleLabel.VERIFICATION})
@CheckTitle("All checks should be named")
@CheckDescription("Verify that all checks are named.\n\n" + "Implementation Notes:\n"
        + "Only concurrent asserts (assert property) and expects are checked to be named.\n\n" + "Check supports pre-waiving.")
public class CheckCHEX extends OVMComplianceCheck {
    public CheckCHEX(OVMProject owner, OVMComplianceCategory category) {
        super(owner, category);
    }

    @Override
    public void runCheck() {
        for (RfNamedElement elem : project.getAllAssertsExpects()) {
            checkTimeout();
            if (isWaived(elem.getFile())) {
                continue;
            }
            RfAssertExpect ae = (RfAssertExpect) elem;
            // Immediate asserts and any other element that is neither a concurrent assert nor an
            // expect are skipped.
            if (!(ae.isConcurrentAssert() || ae.isExpect())) {
                continue;
            }
            if (ae.isAnonymous()) {
                // The same message text is used for both concurrent asserts and expects.
                addHit(elem, "Anonymous concurrent assert");
            }
        }
    }

    // A null file is treated as not waived, so the element is still examined.
    private boolean isWaived(RfFileDef file) {
        if (file == null) {
            return false;
        }
        return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
    }
}
