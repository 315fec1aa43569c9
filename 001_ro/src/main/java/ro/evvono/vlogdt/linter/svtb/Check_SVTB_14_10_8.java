/*
 * Flags SVA properties in which the consequent of an overlapping implication is itself an
 * overlapping implication. It does this by handing one textual pattern to the inherited pattern
 * detector. The configured assertion kinds are first split into assert-type and property-type sets
 * that limit which constructs the detector scans.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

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

/**
 * <p>
 * Reports nested chains of the '|->' operator.
 * </p>
 */
@CheckVersion("17.1.36")
@CheckID("SVTB.14.10.8")
@CheckName("SVTB.14.10.8")
@CheckLabel(labels = {RuleLabel.ASSERTION, RuleLabel.OPERATOR})
@CheckTitle("Do not use chains of |->")
@CheckDescription("Do not use chains of '|->' operator, use instead separate implications (A |-> B; B |-> C).\n"
        + "\n" + "Examples\n"
        + "assert1:assert property (A |-> (B |-> $past(C))); // not allowed\n"
        + "assert2:assert property (A -> (B -> $past(C))));  // allowed")
public class Check_SVTB_14_10_8 extends AbstractSVAPatternDetector {

    public Check_SVTB_14_10_8(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    // Starts empty and is annotated as the optional 'assertionKind' check parameter, whose default
    // covers concurrent asserts, sequences and properties; runCheck reads it only through
    // toAssertTypes and toPropertyTypes.
    @CheckParameter(name = "assertionKind",
            type = CheckParameterType.CSL_STRING,
            required = CheckParameterRequired.OPTIONAL,
            defaultValue = "concurrent_assert, sequence, property",
            description = "Comma separated list of: concurrent_assert, concurrent_assume, concurrent_cover_sequence, concurrent_cover_property, expect, immediate_assert, immediate_assume, immediate_cover, restrict, sequence, property.")
    private HashSet<String> assertionKinds = new HashSet<>();

    @Override
    public void runCheck() {

        // The two placeholders are filled per hit, with the operator first and the location
        // second.
        String message = "Forbidden chain of operator ''{0}'' found on ''{1}''! Use ''A |-> B; B |-> C'' instead.";

        Set assertTypes = toAssertTypes(assertionKinds);
        Set propertyTypes = toPropertyTypes(assertionKinds);

        // _A_, _B_ and _C_ stand for arbitrary operands, so only the right-nested form A |-> (B
        // |-> C) is described here; a single implication such as A |-> B has no inner implication
        // to match.
        HashSet<String> patterns = new HashSet<>(Arrays.asList(
                "(_A_ |-> (_B_ |-> _C_))"
        ));

        // The detector scans the project for constructs of the selected kinds matching the pattern
        // and reports them with the message above.
        checkPatterns(project, patterns, message, assertTypes, propertyTypes);
    }

}
