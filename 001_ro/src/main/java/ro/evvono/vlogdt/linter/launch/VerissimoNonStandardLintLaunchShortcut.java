package ro.evvono.vlogdt.linter.launch;

import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

/**
 * Launch shortcut that lints with the non-standard ruleset; everything else is inherited from the
 * base.
 */
public class VerissimoNonStandardLintLaunchShortcut extends AbstractVlogLintLaunchShortcut {

	/**
	 * Get the ruleset kind
	 *
	 * @return the ruleset kind used by this shortcut
	 */
	@Override
	protected RulesetKind getRulesetKind() {
		return RulesetKind.VERISSIMO_NON_STANDARD;
	}
}
