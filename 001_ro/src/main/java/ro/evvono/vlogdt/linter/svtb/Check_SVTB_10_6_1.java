/*
 * Checks that the condition of a ternary operator has a bit or logic type. The detection is
 * inherited from Check_SVTB_10_6_1_0. This subclass hides the looselyCastToBoolTypes and
 * allowedFunctions parameters and sets allowedFunctions to empty by default. Its only code
 * supplies the hit text.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParametersOverrides;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;

/**
 * SVTB.10.6.1
 */
@CheckVersion("3.1")
@CheckID("SVTB.10.6.1")
@CheckName("SVTB.10.6.1")
@CheckLabel(labels = { RuleLabel.OPERATOR, RuleLabel.CONDITIONAL })
@CheckTitle("Type of the ternary operator conditional expression")
@CheckDescription("The conditional expression of the ternary operator must be bit or logic.\n" + 
		"\n" + 
		"Examples:\n" + 
		"my_int = (my_bit == 1) ? 'd6 : 'd7; // allowed\n" + 
		"my_int = (my_bit) ? 'd6 : 'd7; // allowed\n" + 
		"my_int = (my_class == null) ? 'd6 : 'd7; // allowed\n" + 
		"my_int = (my_semaphore) ? 'd6 : 'd7; // not allowed\n" + 
		"\n" + 
		"Check supports pre-waiving.")
@CheckParametersOverrides({ @CheckParameterOverride(name = "looselyCastToBoolTypes", isVisible = false),
		@CheckParameterOverride(name = "allowedFunctions", defaultValue = "", isVisible = false) })

public class Check_SVTB_10_6_1 extends Check_SVTB_10_6_1_0 {

	public Check_SVTB_10_6_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Builds the message for a rejected condition. HidUtils.toNiceString is used so the condition
	// shows as readable source text, quoted inside the message.
	@Override
	protected String buildMessage(IHidObject condition) {
		return "The conditional expression '" + HidUtils.toNiceString(condition) + "' of the ternary operator is not bit or logic!";
	}
}
