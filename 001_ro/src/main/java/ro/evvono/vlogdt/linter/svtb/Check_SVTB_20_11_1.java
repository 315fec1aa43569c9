/*
 * Reports data declarations whose type is an interface used directly instead of through a modport.
 * runCheck hands this check, as an IDataDeclarationCheck, to a DataDeclarationChecker built over
 * the project. checkField judges one field, and onElement only calls checkTimeout.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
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
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfInterface;

@CheckVersion("3.1")
@CheckID("SVTB.20.11.1")
@CheckName("SVTB.20.11.1")
@CheckTitle(value = "Virtual interfaces must be declared using a modport")
@CheckDescription("The modport enforces direction and the clock sampling relationship. SystemVerilog allows the data declaration of a virtual interface without a modport. This exposes all of the defined signals in the interface without direction or clocking enforcement.\n" + "\n" + "Don't do this. When a virtual interface is defined with a modport only the modport members can be accessed.\n" + "\n" + "Example:\n" + "virtual my_bus_if.bfm_mp my_bus_mp; // Virtual interface to the bfm modport of my bus interface")
@CheckLabel(labels = { RuleLabel.INTERFACE, RuleLabel.MODPORT })
public class Check_SVTB_20_11_1 extends OVMComplianceCheck implements IDataDeclarationCheck {
	
	public Check_SVTB_20_11_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	@Override
	public void runCheck(){
		// A new DataDeclarationChecker is created on every run, with this check passed in as its
		// IDataDeclarationCheck.
		new DataDeclarationChecker(project, this).checkAll();
	}
	
	@Override
	public void checkField(RfField field) {
		// A field gets a hit only when its associated type is an RfInterface itself. A null type,
		// or any other kind of type, passes without a hit.
		IRfNamedElement type = field.getAssociatedType();
		
		if (type != null && type instanceof RfInterface) {
			// The message names the interface by its full name and the offending field by its
			// plain name.
			addHit(field, "Interface '" + ((RfInterface)type).getFullName() + "' is not accessed through modport via '" + field.getName() + "'!");
		}		
	}
	
	@Override
	public void onElement() {
		// Nothing is checked per element here; the call only gives the timeout check a chance to
		// run during the walk.
		checkTimeout();	
	}
}
