package ro.evvono.vlogdt.linter.launch;

import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

/**
 * Launch shortcut that launchs the OVM Compliance ruleset 
 */
public class OVMComplianceLaunchShortcut extends AbstractVlogLintLaunchShortcut {

	/**
	 * Only the ruleset kind differs; all launch behaviour comes from the base shortcut.
	 */
	@Override
	protected RulesetKind getRulesetKind() {
		return RulesetKind.SV_OVM_COMPLIANCE;
	}

}
