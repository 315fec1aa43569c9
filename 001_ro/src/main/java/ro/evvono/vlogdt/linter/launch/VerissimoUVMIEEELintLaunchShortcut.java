package ro.evvono.vlogdt.linter.launch;

import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

/**
 * Launch shortcut that lints with the UVM IEEE ruleset; everything else is inherited from the
 * base.
 */
public class VerissimoUVMIEEELintLaunchShortcut extends AbstractVlogLintLaunchShortcut {

	/**
	 * Get the ruleset kind
	 *
	 * @return the ruleset kind used by this shortcut
	 */
	@Override
	protected RulesetKind getRulesetKind() {
		return RulesetKind.VERISSIMO_UVM_IEEE;
	}
}
