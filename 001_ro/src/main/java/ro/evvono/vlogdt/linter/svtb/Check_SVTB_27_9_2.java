/*
 * Narrows the inherited instance-naming check to interfaces and words its hits. appliesTo accepts
 * only RfInterface elements, and reportViolation builds the message from the type and instance
 * names the base class supplies.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.rules.AbstractInstanceNamingCheck;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("3.1.6")
@CheckID("SVTB.27.9.2")
@CheckName("SVTB.27.9.2")
@CheckLabel(labels = {RuleLabel.NAME, RuleLabel.STYLING, RuleLabel.DESIGN_INSTANTIATION, RuleLabel.INTERFACE})
@CheckTitle("Interface instances naming pattern")
@CheckDescription("All interface instances must match the namePattern pattern.\n" +
				"\n" +
				"Implementation Notes:\n" +
				"Interface instances inside modules are checked.\n" +
				"\n" +
				"Examples for namePattern='intf\\d':\n" +
				"interface my_intf;\n" +
				"endinterface\n" +
				"\n" +
				"module m;\n" +
				"\tmy_intf a(); // not allowed\n" +
				"\tmy_intf intf1(); // allowed\n" +
				"endmodule\n" +
				"\n" +
				"Examples for namePattern='$type_name_inst':\n" +
				"\n" +
				"module m;\n" +
				"\tmy_intf my_inst(); // not allowed\n" +
				"\tmy_intf my_intf_inst(); // allowed\n" +
				"endmodule")
public class Check_SVTB_27_9_2 extends AbstractInstanceNamingCheck {
	
	public Check_SVTB_27_9_2(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	@Override
	protected boolean appliesTo(RfNamedElement element) {
		// Any element that is not an RfInterface returns false and is left out of this check.
		return element instanceof RfInterface;
	}
	
	@Override
	protected void reportViolation(RfNamedElement element, String typeName, String instName) {
		// The name is shown as type.instance. For example, instance "a" of "my_intf" is reported
		// as 'my_intf.a'.
		addHit(element,
					"Illegal name for interface instance '" + typeName + "." + instName + "'!");
	}
	
}
