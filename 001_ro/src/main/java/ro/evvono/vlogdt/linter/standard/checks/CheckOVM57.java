package ro.evvono.vlogdt.linter.standard.checks;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.guidelines.Check_2_1_17;

/**
 * Check OVM57
 * Access to DUT Signals.
 * All signals used by a monitor or a driver (or sometimes by a sequencer) should come from a virtual interface and not directly from the DUT.
 * Implementation Notes: This rule checks that no class uses module signals.
 *
 */
@CheckVersion("3.5.35")
@CheckID("XVM57")
@CheckName("XVM57")
@CheckLabel(labels = { RuleLabel.ARCHITECTURE, RuleLabel.SIGNAL,
		RuleLabel.MONITOR, RuleLabel.DRIVER, RuleLabel.VIRTUAL_INTERFACE,
		RuleLabel.VERIFICATION })
@CheckTitle("Access to DUT Signals")
@CheckDescription("All signals used by a monitor or a driver "
		+ "(or sometimes by a sequencer) should come from a virtual interface "
		+ "and not directly from the DUT.\n"
		+ "Implementation Notes:\n"
		+ "This rule checks that no class uses module signals.")
public class CheckOVM57 extends Check_2_1_17 {

	// All of the checking is inherited from Check_2_1_17. This class only adds the XVM57 identity
	// and description.
	public CheckOVM57(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

}
