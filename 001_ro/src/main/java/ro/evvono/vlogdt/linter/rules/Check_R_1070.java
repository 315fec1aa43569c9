/*
 * Supplies the three hooks of AbstractForLoopCheck: the match test over a loop's HID list, the
 * message text, and how a violation is reported. A list matches when none of its HIDs is an
 * operator flagged as the for-loop initialization step.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("21.1.43")
@CheckID("R.1070")
@CheckName("R.1070")
@CheckLabel(labels = { RuleLabel.PROCEDURAL_STATEMENT, RuleLabel.LOOP, RuleLabel.INITIALIZATION })
@CheckTitle("Do not use for loops without initialization")
@CheckDescription("This rule flags for loops without the initialization step.\n"
		+ "Having the initialization in the for loops offers a clearer picture of the loop.\n"
		+ "\n"
		+ "Examples:\n"
		+ "for (int i = 0; i < 10; i++) // allowed\n"
		+ "	a += i;\n"
		+ "for ( ; j < 10; j++)         // not allowed\n"
		+ "	b += j;\n"
		+ "\nCheck supports pre-waiving.")
public class Check_R_1070 extends AbstractForLoopCheck {

	public Check_R_1070(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Returns false as soon as one HID is an RfHidOperator for the init step, and true otherwise.
	// An empty list therefore also returns true. For "for ( ; j < 10; j++)" no init operator is
	// present, so the result is true; "for (int i = 0; ...)" yields false.
	@Override
	protected boolean matchesHids(ListContainer<IHidObject> hidList) {
		for (IHidObject hid : hidList) {
			if (hid instanceof RfHidOperator && ((RfHidOperator) hid).isForInit()) {
				return false;
			}
		}

		return true;
	}
	
	@Override
	protected String onElement() {
		// The same text is used by reportViolation below.
		return "For loop without initialization is not allowed!"; 
	}

	// The hit is attached to the element passed in and carries the onElement message.
	@Override
	protected void reportViolation(RfNamedElement element) {
		addHit(element, onElement());
	}
}
