/*
 * Lint launch shortcut whose only specific behaviour is choosing the SV_UVM_COMPLIANCE ruleset
 * kind for its base class.
 */
package ro.evvono.vlogdt.linter.launch;

import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

public class QCOMUVMCustomLintLaunchShortcut extends AbstractVlogLintLaunchShortcut{

    @Override
    protected RulesetKind getRulesetKind() {
        return RulesetKind.SV_UVM_COMPLIANCE;
    }

}
