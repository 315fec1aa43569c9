/*
 * Reports assertion expressions that match the configured patterns, handing the matching to the
 * inherited checkPatterns. runCheck turns the assertionKind list into two sets, one of assertion
 * types and one of property types, through the inherited converters. It then passes both sets to
 * checkPatterns along with the patterns and the message format.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;

@CheckVersion("17.1.24")
@CheckID("SVTB.29.6")
@CheckName("SVTB.29.6")
@CheckTitle("Banned concurrent assert expressions")
@CheckDescription("Do not use expressions matched by <expressionPatterns> in concurrent assertions.")
public class Check_SVTB_29_6 extends AbstractSVAPatternDetector {

    public Check_SVTB_29_6(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    /**
     * A mandatory parameter, so the user is expected to supply the patterns; the default is empty.
     */
    @CheckParameter(defaultValue = "", required = CheckParameterRequired.MANDATORY, type = CheckParameterType.CSL_STRING, name = "expressionPatterns", description = "Comma separated list of expression patterns.")
    private HashSet<String> expressionPatterns;

    /**
     * Initialised to an empty set so the field is non-null before any configured value is stored;
     * the entries are the kind names given in the description, and the default is
     * concurrent_assert.
     */
    @CheckParameter(defaultValue = "concurrent_assert", name = "assertionKind", description = "Comma separated list of: concurrent_assert, concurrent_assume, concurrent_cover_sequence, concurrent_cover_property, expect, immediate_assert, immediate_assume, immediate_cover, restrict, sequence, property.", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
    private HashSet<String> assertionKinds = new HashSet<String>();

    @CheckParameter(defaultValue = "Pattern ''{0}'' found in assert expression ''{1}''!", name = "failureMessageFormat", description = "Error message format, where ''{0}'' is replaced with the matching expression pattern and ''{1}'' is replaced with the matched expression.", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.STRING)
    private String failureMessageFormat;

    @Override
    public void runCheck() {
        // Both sets come from the same kind list, so a single setting drives assertion and
        // property matching alike.
        Set assertTypes = toAssertTypes(assertionKinds);
        Set propTypes = toPropertyTypes(assertionKinds);

        checkPatterns(project, expressionPatterns, failureMessageFormat, assertTypes, propTypes);
    }
}
