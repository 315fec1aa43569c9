/*
 * Lint launch shortcut whose only specific behaviour is choosing the SV_OVM_COMPLIANCE ruleset
 * kind for its base class.
 */
package ro.evvono.vlogdt.linter.launch;

import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

public class QCOMOVMCustomLintLaunchShortcut extends AbstractVlogLintLaunchShortcut{

    @Override
    protected RulesetKind getRulesetKind() {
        return RulesetKind.SV_OVM_COMPLIANCE;
    }

}
