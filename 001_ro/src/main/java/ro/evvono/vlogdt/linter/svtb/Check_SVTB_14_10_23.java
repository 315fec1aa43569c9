/*
 * Finds the disable-iff conditions of assertions and properties and hands each condition, with the
 * current parser path and set, to the inherited visitHid. The allowedSampleValueFunctions list
 * goes to checkAssertions along with fixed assertion kinds. visitElement walks an element's
 * operators, calling checkTimeout on each RfHidOperator it meets. describeElement supplies the
 * message for a reported variable.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("20.1.25")
@CheckID("SVTB.14.10.23")
@CheckName("SVTB.14.10.23")
@CheckLabel(labels = { RuleLabel.ASSERTION, RuleLabel.CONDITIONAL })
@CheckTitle("Use sampled value function on variables used in disable conditions of properties")
@CheckDescription("A property that has a disable condition must use a sampled value function to sample all variables used in the disable condition.\n"
        + "Concurrent assertions and several other constructs have special rules for sampling values of their expressions.\n"
        + "For a property the values of variables used in the disable condition(disable iff)"
        + " are those in the current simulation cycle, i.e., not sampled.\n\n"
        + "Examples\n"
        + "assert_1: assert property (@(posedge clk) disable iff (enable[1]) a |-> b); // not allowed\n"
        + "assert_2: assert property (@(posedge clk) disable iff ($sampled(~enable[1] | reset )) a |-> b); // allowed\n\n"
        + "Check supports pre-waiving.")
public class Check_SVTB_14_10_23 extends AbstractSVAssertsVisitor {
    public Check_SVTB_14_10_23(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    // Filled from the parameter and passed to checkAssertions unchanged; nothing else in this
    // class reads it.
    @CheckParameter(defaultValue = "$sampled, $rose, $fell, $stable, $changed, $past", name = "allowedSampleValueFunctions", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, description = "Comma separated list of allowed sample value functions.")
    private HashSet<String> allowedSampleFunctions = new HashSet<>();

    @Override
    public void runCheck() {
        // The kinds are fixed here rather than read from a parameter; sequences and immediate
        // assertions are not among them.
        HashSet<String> assertionKinds = new HashSet<>(
                Arrays.asList("concurrent_assert", "concurrent_assume", "concurrent_cover_property",
                        "expect", "restrict", "property"));
        Set<Integer> asserts = toAssertTypeCodes(assertionKinds);
        Set<Integer> properties = toPropertyTypeCodes(assertionKinds);
        checkAssertions(project, asserts, properties, allowedSampleFunctions);
    }

    @Override
    public void visitElement(RfNamedElement el, ParserPath parserPath, HashSet<String> vi) {
        // Only assert or expect elements without a disable iff are skipped here; elements of any
        // other type are always walked, and those holding no disable-iff operator add nothing.
        if ((el instanceof RfAssertExpect) && (!((RfAssertExpect) el).hasDisabledIff())) {
            return;
        }
        // The visitor gets an empty qualifier array and false, and its callback returns true on
        // every path.
        el.visitHidObject(project.getRfProject(), new HidOperatorVisitor(new HidOperatorQualifier[0], false) {
            @Override
            public boolean visit(HidOperator op) {
                if (!(op instanceof RfHidOperator)) {
                    return true;
                }
                RfHidOperator hidOp = (RfHidOperator) op;
                // checkTimeout runs once per RfHidOperator visited, before the disable-iff test.
                Check_SVTB_14_10_23.this.checkTimeout();

                if (!hidOp.isAssertDisableIff()) {
                    return true;
                }

                // The disable-iff operator's left value must be an iff expression, and that
                // expression's own left value is the condition, e.g. 'enable[1]' in 'disable iff
                // (enable[1])'.
                IHidObject firstAssertObj = hidOp.getLHValue();
                if (!(firstAssertObj instanceof RfHidOperator)) {
                    return true;
                }
                if (!((RfHidOperator) firstAssertObj).isIffExpression()) {
                    return true;
                }
                firstAssertObj = ((RfHidOperator) firstAssertObj).getLHValue();
                if (firstAssertObj == null) {
                    return true;
                }
                // Checking the condition's variables is left to visitHid, which receives the same
                // parserPath and vi this call got.
                Check_SVTB_14_10_23.this.visitHid(firstAssertObj, parserPath, vi);
                return true;
            }
        });
    }

    @Override
    public String describeElement(RfNamedElement el) {
        // The variable is named by its full name.
        return "Variable " + el.getFullName() + "  is not sampled using an allowed sample value function!";
    }
}
