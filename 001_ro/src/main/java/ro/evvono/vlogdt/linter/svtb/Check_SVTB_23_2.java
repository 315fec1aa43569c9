package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

@CheckVersion("3.1.6")
@CheckID("SVTB.23.2")
@CheckName("SVTB.23.2")
@CheckLabel(labels = {RuleLabel.DPI, RuleLabel.METHOD, RuleLabel.NAME})
@CheckTitle("DPI C identifier must be equal with method name")
@CheckDescription("The C identifier should be the same with the SystemVerilog identifier for DPI methods.")
public class Check_SVTB_23_2 extends OVMComplianceCheck {

	public Check_SVTB_23_2(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
        NullProtectedList<RfNamedElement> elems = new NullProtectedList<>();
        elems.addAll(project.getAllFunctions());
        elems.addAll(project.getAllTasks());
        for (RfNamedElement elem: elems) {
        	checkTimeout();
        	// Elements that are not RfFunction instances are skipped, so only those reach the DPI
        	// test.
        	if (elem == null  || elem instanceof RfFunction == false) {
        		continue;
        	}
        	String name = elem.getName();
        	if (name == null) {
        		continue;
        	}
        	
        	RfFunction rf = (RfFunction)elem;
        	if (!rf.isDPI()) {
        		continue;
        	}
        	
        	String cId = rf.getCIdentifier();
        	// A missing C identifier is not reported. Otherwise a method named 'send' with C
        	// identifier 'c_send' or 'Send' produces a hit, while 'send' for both does not.
        	if (cId != null && !name.equals(cId)) {
        		addHit(elem, "The C identifier is not equal with the SystemVerilog identifier for '" + name + "'!");
        	}
        }
	}
}
