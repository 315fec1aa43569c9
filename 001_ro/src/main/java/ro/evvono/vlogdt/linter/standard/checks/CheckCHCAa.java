/*
 * Visits every assert and expect returned by project.getAllAssertsExpects. Elements in waived
 * files and non-concurrent asserts are skipped. Each remaining assert is classified by its closest
 * type container. Those inside an RfInterface are recorded through reportHit with an "assertion
 * found in interface" message. All others go through addHit with an "outside of an interface"
 * message. Both messages start with the assert's quoted name when it has one.
 */
package ro.evvono.vlogdt.linter.standard.checks;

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
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Extends OVMComplianceCheck directly; the waiver helper below is the same logic as in the
 * sequencer-field check.
 */
@CheckVersion("3.1")
@CheckID("CHCAa")
@CheckName("CHCAa")
@CheckLabel(labels = {
	RuleLabel.CHECKING, 
	RuleLabel.INTERFACE, 
	RuleLabel.ASSERTION,
	RuleLabel.VERIFICATION
})
@CheckTitle("Declarative Protocol Assertions in Interfaces")
@CheckDescription("Declarative protocol assertions should be placed within the SystemVerilog interfaces.\n"
		+ "\n"
		+ "Check supports pre-waiving.")
public class CheckCHCAa extends OVMComplianceCheck {

	/**
	 * Constructor
	 */
	public CheckCHCAa(OVMProject parent, OVMComplianceCategory category) {
		// Passes the project and category to the base check, which provides the project field.
		super(parent, category);
	}

	// The waiver test runs before the cast and the concurrency test, so elements in waived files
	// are never cast or examined.
	@Override
	public void runCheck() {
		// Iterate through all asserts and expects
		for (RfNamedElement element : project.getAllAssertsExpects()) {
			//Elements found in waived files are skipped
			if (isFileExcluded(element.getFile()))
				continue;
			
			// Relies on every element from getAllAssertsExpects being an RfAssertExpect; any other
			// element would throw a ClassCastException here.
			RfAssertExpect assertExpect = (RfAssertExpect) element;
			
			//If the assertion is not concurrent, the element is skipped
			if (!(assertExpect.isConcurrentAssert()))
				continue;
			
			// The timeout check runs only for concurrent asserts in non-waived files.
			checkTimeout();
			
			// The closest type container alone decides which of the two reporting paths is used.
			RfNamedElement ownerItem = assertExpect.getClosestTypeContainer();
			
			//Add the label of the assert
			String label = "";
			
			// For example, an assert named "p_req" inside interface "bus_if" yields "'p_req' -
			// assertion found in interface 'bus_if'". An unnamed assert gets no prefix.
			if(assertExpect.getName().length()> 0){
				label = "'" +assertExpect.getName() + "' - ";
			}

			// Asserts in interfaces go through reportHit and all others through addHit, so the two
			// outcomes are recorded by different base-class methods.
			if (ownerItem instanceof RfInterface) {
				reportHit(assertExpect, label + "assertion found in interface '"
						+ ownerItem.getName() + "'");
			} else {
				addHit(assertExpect, label
						+ "assertion found outside of an interface '"
						+ ownerItem.getName() + "'");
			}
		}
	}

	// A null file is treated as not waived, so its asserts are still checked.
	private boolean isFileExcluded(RfFileDef rfFileDef) {
		if (rfFileDef == null)
			return false;
		return project.getProjectWaivers().isPathWaived(
				rfFileDef.getParserPath(), this);
	}

}
