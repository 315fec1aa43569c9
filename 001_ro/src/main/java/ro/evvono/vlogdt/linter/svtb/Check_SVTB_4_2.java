/*
 * Supplies the reporting hook for AbstractLiteralComparison, which passes in both operands of a
 * comparison, each with an optional classified literal pair. Only operands classified as LITERAL
 * that are number implicits without a reparse element are considered. Names listed in
 * allowedValues are exempt. The left operand is tested first, and a hit on it returns at once, so
 * each comparison yields at most one hit.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.utils.DVTPair;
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
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;

@CheckVersion("21.1.11")
@CheckID("SVTB.4.2")
@CheckName("SVTB.4.2")
@CheckLabel(labels = {RuleLabel.LITERAL_VALUE, RuleLabel.COMPARISON})
@CheckTitle("Do not compare literals")
@CheckDescription("This check verifies that comparisons do not use numerical literal values.\n" +
        "For an easily maintainable code, macros, parameters or variables should be used.\n" +
        "Examples:\n" +
        "if (a > 2)      // not allowed\n" +
        "`define VALUE 2\n" +
        "if (a > `VALUE) // allowed\n\n" +
        "Implementation notes:\n" +
        "Literals used as macro arguments are not checked.\n\n" +
        "Check supports pre-waiving.")
public class Check_SVTB_4_2 extends AbstractLiteralComparison {
    // Matching uses the literal's exact text, so listing "2" allows 2 but not 'd2 or 32'h2.
    @CheckParameter(name = "allowedValues", type = CheckParameterType.CSL_STRING, defaultValue = "", required = CheckParameterRequired.OPTIONAL, description = "Comma separated list of allowed literal values for comparison.")
    private Set<String> allowedValues;

    public Check_SVTB_4_2(OVMProject project, OVMComplianceCategory parent) {
        super(project, parent);
    }

    // A typed pair may be null or carry a kind other than LITERAL; in either case that side is
    // skipped.
    @Override
    protected void reportLiteralComparison(ParserPath parserPath,
                                                    HidOperator operator,
                                                    IHid left, DVTPair<Type, Object> typedLeftLiteral,
                                                    IHid right, DVTPair<Type, Object> typedRightLiteral) {
        if (typedLeftLiteral != null &&
                typedLeftLiteral.getKey() == AbstractLiteralComparison.Type.LITERAL &&
                left instanceof RfHidImplicit) {
            RfHidImplicit rfHidImplicitLeft = (RfHidImplicit) left;
            // A literal that has a reparse element is not reported, and neither is a non-number
            // implicit.
            if (rfHidImplicitLeft.getLastReparseElement() == null &&
                    rfHidImplicitLeft.isNumber() &&
                    !allowedValues.contains(rfHidImplicitLeft.getName())) {
                addHit(parserPath, operator.getOccurrence(), "Comparison of literal '"
                        + left.getName() + "' in " + HidUtils.toNiceString(operator) + "!");
                // Returning here keeps "2 == 3" at one hit, reported for the left literal.
                return;
            }
        }
        if (typedRightLiteral != null &&
                typedRightLiteral.getKey() == AbstractLiteralComparison.Type.LITERAL &&
                right instanceof RfHidImplicit) {
            RfHidImplicit rfHidImplicitRight = (RfHidImplicit) right;
            // Same rules as for the left side, written as early returns.
            if (rfHidImplicitRight.getLastReparseElement() != null ||
                    !rfHidImplicitRight.isNumber()) {
                return;
            }

            if (allowedValues.contains(rfHidImplicitRight.getName())) {
                return;
            }
            // Reached only for a number literal on the right, either when the left side produced
            // no hit or when it was not a literal.
            addHit(parserPath, operator.getOccurrence(), "Comparison of literal '"
                    + right.getName() + "' in " + HidUtils.toNiceString(operator) + "!");
        }
    }


}
