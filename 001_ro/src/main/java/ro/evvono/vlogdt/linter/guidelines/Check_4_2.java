/*
 * Counts the classes matched by the configurationObjectClassNamePattern parameter and reports when
 * that count is not exactly one. No match gives a single hit with no element, one match gives no
 * hit, and several matches give one hit per class.
 */
package ro.evvono.vlogdt.linter.guidelines;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDate;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.svtb.AbstractNamePatternParametersCheck;
import ro.evvono.vlogdt.model.reflection.RfClass;

@CheckDate("2013-05-30")
@CheckID("XVM.4.2")
@CheckName("XVM.4.2")
@CheckTitle("One Configuration Object Class per Environment")
@CheckDescription("Each environment shall have a single configuration object that is used to configure all of the components within that environment.\n"
		+ "It contains the config objects of each direct child and environment.\n"
		+ "This object will default (through constructor initialization) to a passive mode. Block-level environments will need to be set to active in their base_test.\n"
		+ "The environment will use set_config_object (with clone(0)) to pass each sub-object configuration to any required component or sub-env.")
@CheckParameterOverride(name = "configurationObjectClassNamePattern", isVisible = true)
public class Check_4_2 extends AbstractNamePatternParametersCheck {

	public Check_4_2(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		checkTimeout();

		// The count is taken from the same map that the default branch iterates. For example,
		// three matching classes produce three hits.
		switch (getClassesByParam("configurationObjectClassNamePattern").size()) {
		case 0:
			// Case 0 falls through into case 1, whose break ends the switch after this single hit.
			// The hit is attached to null because no class exists to point at.
			addHit(null, "No configuration object class was found");
		case 1:
			break;
		default:
			for (RfClass confObj : getClassesByParam("configurationObjectClassNamePattern").values()) {
				addHit(confObj, "More than one configuration object class was found");
			}
			break;
		}
	}
}
