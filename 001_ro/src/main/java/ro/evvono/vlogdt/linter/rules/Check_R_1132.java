/*
 * Reports calls to functions inside immediate assert and expect expressions. runCheck walks every
 * assert or expect of the project. It keeps only immediate RfAssertExpect elements that have a
 * declaration whose path is not waived. It then flattens each kept expression into HIDs, leaving
 * implicits out. Each HID that is a method call resolving to an RfFunction adds one hit on the
 * element, so an expression with two such calls gets two hits.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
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
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

@CheckVersion("22.1.3")
@CheckID("R.1132")
@CheckName("R.1132")
@CheckLabel(labels = {RuleLabel.ASSERTION, RuleLabel.METHOD, RuleLabel.VERIFICATION})

@CheckTitle("Assertions should not contain function or system calls")

@CheckDescription("""
	Calling a function or system method inside an imediate assertion is not allowed.
	This rule prohibits calling methods or functions within immediate assertions because some simulators allow the user the ability to disable assertions entirely.
	
	Examples:
	assert(obj.randomize());  // not allowed
	assert(a || b);           // allowed
	
	Check supports pre-waiving.""")

public class Check_R_1132 extends OVMComplianceCheck {

    public Check_R_1132(OVMProject owner, OVMComplianceCategory category) {
        super(owner, category);
    }

    @Override
    public void runCheck() {

        //go through all elements
        for (var elem : project.getAllAssertsExpects()) {

            if (!(elem instanceof RfAssertExpect)) {
                continue;
            }

            //only immediate asserts/expects
            if (!((RfAssertExpect) elem).isImmediateAssert()) {
                continue;
            }

            // The declaration is needed for the waiver lookup, so elements without one are
            // skipped.
            var rfDefElem = elem.getDeclaration();

            if (rfDefElem == null) {
                continue;
            }

            //do not run the rest if the element is waived
            if (project.getProjectWaivers().isPathWaived(rfDefElem.getParserPath(), this)) {
                continue;
            }

            // The timeout is checked only for elements that passed every filter above.
            checkTimeout();

            //visit the expect expression to search for illegal method or func calls
            Iterable<? extends IHid> hids = HidUtils.flattenToHids(((RfAssertExpect) elem).getExpression(),
                HidFlatteningOption.IMPLICITS_EXCLUDED);
            // Each flattened HID of the expression is tested on its own, and the flattening option
            // leaves implicits out of the walk.
            for (var obj : hids) {
                // Only RfHid objects have the call and element checks used below.
                if (!(obj instanceof RfHid)) {
                    continue;
                }

                //if the hid is a call to a function, we have an error
                if (((RfHid) obj).isMethodCall(false) && ((RfHid) obj).getElement() instanceof RfFunction) {

                    // A method call whose resolved element is not an RfFunction adds no hit, and
                    // the hit is reported on the assert element rather than on the call.
                    this.addHit(elem,
                        "Illegal method call in imediate assertion: '" + HidUtils.toNiceString((RfHid) obj) + "'!");
                }
            }

        }
    }

}
