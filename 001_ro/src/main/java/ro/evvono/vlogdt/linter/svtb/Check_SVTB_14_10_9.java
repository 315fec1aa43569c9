/*
 * Flags sampled value functions such as $fell, $past, $stable, $sampled, $rose and $changed that
 * appear directly in an implication antecedent. It runs two pattern passes over the project: the
 * first looks for the bare forms, the second for the same forms preceded by a ## delay.
 * createElementHit files each match from the detector into one of two element-keyed maps instead
 * of reporting it, so the three steps in runCheck must run in order: plain pass, delayed pass,
 * then reporting. An element is reported only if it appears in the plain-pass map and not in the
 * delayed-pass map. unregisterCache empties both maps.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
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
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * <p>
 * Reports sampled value functions used in an antecedent before any time is
 * consumed.
 * </p>
 */
@CheckVersion("17.1.36")
@CheckID("SVTB.14.10.9")
@CheckName("SVTB.14.10.9")
@CheckLabel(labels = {RuleLabel.ASSERTION, RuleLabel.PREDEFINED_METHOD})
@CheckTitle("Ensure time is consumed before using a sampled value function")
@CheckDescription("Ensure time is consumed before using a sampled value function in antecedent to avoid evaluating values before the start of simulation.\n"
        + "Example:\n" + "$fell(A) |-> B // not allowed\n" + "##1 $fell(A) |-> B // allowed")
public class Check_SVTB_14_10_9 extends AbstractSVAPatternDetector {

    public Check_SVTB_14_10_9(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @CheckParameter(name = "assertionKind",
            type = CheckParameterType.CSL_STRING,
            required = CheckParameterRequired.OPTIONAL,
            defaultValue = "concurrent_assert, sequence, property",
            description = "Comma separated list of: concurrent_assert, concurrent_assume, concurrent_cover_sequence, concurrent_cover_property, expect, immediate_assert, immediate_assume, immediate_cover, restrict, sequence, property.")
    private HashSet<String> assertionKinds = new HashSet<>();

    /*
     * caches for waiving details
     */
    private Map<RfNamedElement, String> unwaivedSampledCalls = new HashMap<>();
    // Holds elements matched by the delayed patterns; any element found here is dropped from the
    // final report, even if it also sits in unwaivedSampledCalls.
    private Map<RfNamedElement, String> waivedSampledCalls = new HashMap<>();

    @Override
    public void runCheck() {

        String message = "Not time consuming sampled value function ''{0}'' found on ''{1}''! Use ''##A $sampled_valued_function(B) |-> C'' instead.";

        Set assertTypes = toAssertTypes(assertionKinds);
        Set propertyTypes = toPropertyTypes(assertionKinds);

        // Every entry ends in '|-> _B_', so a sampled value call is only of interest here when it
        // forms the whole antecedent of an overlapping implication.
        HashSet<String> patterns = new HashSet<>(Arrays.asList(
                "($fell(_ANY_) |-> _B_)",
                "($past(_ANY_) |-> _B_)",
                "($stable(_A_) |-> _B_)",
                "($sampled(_ANY_) |-> _B_)",
                "($rose(_ANY_) |-> _B_)",
                "($changed(_ANY_) |-> _B_)"
        ));

        // This pass passes no waived flag, so its matches land in unwaivedSampledCalls as
        // candidate hits.
        checkPatterns(project, patterns, message, assertTypes, propertyTypes);

        HashSet<String> timeConsumedPatterns = new HashSet<>(Arrays.asList(
                "(##_ANY_ $fell(_ANY_) |-> _B_)",
                "(##_ANY_ $past(_ANY_) |-> _B_)",
                "(##_ANY_ $stable(_A_) |-> _B_)",
                "(##_ANY_ $sampled(_ANY_) |-> _B_)",
                "(##_ANY_ $rose(_ANY_) |-> _B_)",
                "(##_ANY_ $changed(_ANY_) |-> _B_)"
        ));

        // Runs after the plain pass; the trailing true marks these matches so createElementHit
        // files them as waived. For example, '##1 $fell(A) |-> B' ends up in waivedSampledCalls
        // and is later suppressed.
        checkPatterns(project, timeConsumedPatterns, message, assertTypes, propertyTypes, true);

        // report only the hits that were not also matched by a time consuming pattern
        for (Map.Entry<RfNamedElement, String> entry : unwaivedSampledCalls.entrySet()) {
            // Skips an element that a delayed pattern also matched. Because the maps are keyed by
            // element, repeated matches of one element collapse into a single report.
            if (waivedSampledCalls.get(entry.getKey()) != null) {
                continue;
            }
            // Only here are hits actually reported, using the title stored when the element was
            // first filed.
            reportHit(entry.getKey(), entry.getValue());
        }

    }

    /**
     * Records a pattern hit in the matching cache
     *
     * @param element - the element that is a hit
     * @param hitTitle - the hit title of the element
     * @param waived - if the element is waived or not
     */
    @Override
    public void createElementHit(RfNamedElement element, String hitTitle, boolean waived) {
        // Overrides the base behaviour so that matches are only recorded, never reported
        // immediately; a second match of the same element with the same flag replaces the stored
        // title.
        if (!waived) {
            unwaivedSampledCalls.put(element, hitTitle);
        } else {
            waivedSampledCalls.put(element, hitTitle);
        }

    }

    // Clearing both maps keeps elements recorded during one run from being reported or suppressed
    // in a later run.
    @Override
    public void unregisterCache() {
        super.unregisterCache();
        unwaivedSampledCalls.clear();
        waivedSampledCalls.clear();

    }

}
