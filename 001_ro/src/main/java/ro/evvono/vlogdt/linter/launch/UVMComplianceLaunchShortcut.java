package ro.evvono.vlogdt.linter.launch;

import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

/**
 * Launch shortcut that launchs the UVM Compliance ruleset 
 */
public class UVMComplianceLaunchShortcut extends AbstractVlogLintLaunchShortcut {

	/**
	 * Only the ruleset kind differs; all launch behaviour comes from the base shortcut.
	 */
	@Override
	protected RulesetKind getRulesetKind() {
		return RulesetKind.SV_UVM_COMPLIANCE;
	}

}
