package ro.evvono.vlogdt.linter.launch;

import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

/**
 * Launch shortcut that lints with the RTL ruleset; everything else is inherited from the base.
 */
public class VerissimoRTLLintLaunchShortcut extends AbstractVlogLintLaunchShortcut {

	/**
	 * Get the ruleset kind
	 *
	 * @return the ruleset kind used by this shortcut
	 */
	@Override
	protected RulesetKind getRulesetKind() {
		return RulesetKind.VERISSIMO_RTL;
	}
}
