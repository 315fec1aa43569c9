/*
 * Supplies the single per-reference test for the inherited cross-module-reference check and
 * otherwise adds no behaviour. It keeps no state of its own, so each reference is judged on its
 * element alone.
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
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

@CheckVersion("22.1.32")
@CheckID("R.1177")
@CheckName("R.1177")
@CheckLabel(labels = {RuleLabel.MODULE, RuleLabel.PORT, RuleLabel.XMR})
@CheckTitle("Use cross module references only on ports")
@CheckDescription("Cross module references are only allowed on ports. " +
		"Using XMR on wires may cause issues for GLS.\n\n" +
		"Example:\n" +
		"module.instance1.instance2.port // allowed\n" +
		"module.instance1.instance2.wire // not allowed\n\n" +
		"Check supports pre-waiving.")
public class Check_R_1177 extends AbstractUnallowedCrossModuleReferenceCheck {


	// Passes project and category straight to the inherited constructor and does no setup of its
	// own.
	public Check_R_1177(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	protected boolean isIllegalXmr(RfHid rfHid) {
		// Returns true only when the referenced element is an RfPort. Wires, other elements and a
		// null element give false.
		return rfHid.getElement() instanceof RfPort;
	}
}
