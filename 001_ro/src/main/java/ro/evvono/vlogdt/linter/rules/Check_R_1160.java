/*
 * Attaches this rule's ID, labels and description to the inherited cross-module reference check.
 * Its only behaviour of its own is isIllegalXmr.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

@CheckVersion("22.1.24")
@CheckID("R.1160")
@CheckName("R.1160")
@CheckLabel(labels = {RuleLabel.MODULE, RuleLabel.XMR})
@CheckTitle("Do not use cross module references")
@CheckDescription("Cross module references might reduce the reusability of the design elements where they are used.\n\n" + "Check supports pre-waiving.")
public class Check_R_1160 extends AbstractUnallowedCrossModuleReferenceCheck {

    public Check_R_1160(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    protected boolean isIllegalXmr(RfHid xmrHidComponent) {
        return false;
    }
}
