/*
 * Flags for loops that have no step statement by overriding three methods of AbstractForLoopCheck.
 * matchesHids decides whether a loop's HIDs lack a for-step operator, onElement gives the message,
 * and reportViolation files it as a hit on the element.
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

@CheckVersion("22.1.4")
@CheckID("R.1133")
@CheckName("R.1133")
@CheckLabel(labels = {RuleLabel.PROCEDURAL_STATEMENT, RuleLabel.LOOP, RuleLabel.FOR})

@CheckTitle("For loop must have a step statement")

@CheckDescription("""
	This check flags for loops without a step statement.
	Declaring a for loop without a step statement has been a non-standard construct until the IEEE 1800-2012 version of the Standard for System Verilog.
	
	Check supports pre-waiving.""")

public class Check_R_1133 extends AbstractForLoopCheck {

    public Check_R_1133(OVMProject owner, OVMComplianceCategory category) {
        super(owner, category);
    }

    // Returns true, meaning a violation, when no HID is an RfHidOperator marked as a for step, so
    // an empty list also matches. For for (i = 0; i < n; ) the list holds no step operator and the
    // result is true.
    @Override
    protected boolean matchesHids(ListContainer<IHidObject> hids) {

        for (var hid : hids) {

            //a for step operator means the loop has a step statement, so no match
            if (hid instanceof RfHidOperator &&
                ((RfHidOperator) hid).isForStep()) {
                return false;
            }

        }

        return true;
    }

    @Override
    protected String onElement() {
        return "For loop has no step statement!";
    }

    @Override
    protected void reportViolation(RfNamedElement elem) {
        // The hit text comes from onElement, so the message and the report stay the same.
        addHit(elem, onElement());
    }
}
