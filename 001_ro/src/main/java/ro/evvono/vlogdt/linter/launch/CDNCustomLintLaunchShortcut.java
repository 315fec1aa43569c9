/*
 * Lint launch shortcut whose only specific behaviour is choosing the CADENCE ruleset kind for its
 * base class.
 */
package ro.evvono.vlogdt.linter.launch;

import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

public class CDNCustomLintLaunchShortcut extends AbstractVlogLintLaunchShortcut{

    @Override
    protected RulesetKind getRulesetKind() {
        return RulesetKind.CADENCE;
    }

}
