/*
 * Suppresses hits that fall inside regions where formatting is turned off, but only when
 * skipSectionsWithFormatterDisabled is set. Every hit passes through addHit, which asks the
 * whitespace parser for this file's formatter regions. A hit whose offset lies in one of them is
 * dropped, and any other hit goes to the base class unchanged.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.vlogdt.linter.CheckStatus;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceHit;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.utils.IWhitespaceParserCheck;
import ro.evvono.vlogdt.parser.ReparseInfo;

/**
 * Abstract class for checks that can skip hits in sections where formatting is disabled.
 *
 */
public abstract class AbstractFormattingDisabledCheck extends OVMComplianceCheck implements IWhitespaceParserCheck {
    
    @CheckParameter(name = "skipSectionsWithFormatterDisabled", required = CheckParameterRequired.OPTIONAL,
            type = CheckParameterType.BOOLEAN, defaultValue = "false",
            description = "When true, hits will not be reported if the code is encapsulated by a @formatter:off/on pragma.",
            isVisible = false)
    protected boolean skipFormatterDisabled;
    
    protected AbstractFormattingDisabledCheck(OVMProject ovmProject, OVMComplianceCategory category) {
        super(ovmProject, category);
    }
    
    @Override
    public OVMComplianceHit addHit(ParserPath parserPath,
            int offset, String tag, ReparseInfo reparseInfo,
            boolean visible, CheckStatus violation,
            VerissimoAutofixAdditionalInfo autofixHints,
            boolean createCrossLink)  {
        // we don't create hits for sections with formatting disabled
        if(skipFormatterDisabled) {
            // Regions are start/end offset pairs for this file, and they are only fetched when
            // skipping is enabled.
            Set<DVTPair<Integer,Integer>> parserData = getWhitespaceParser().getFormatterRegions(parserPath);
            if(containsOffset(parserData, offset)) { 
                // A suppressed hit returns null, so callers get no hit object back.
                return null;
            }
        }
        return super.addHit(parserPath, offset, tag, reparseInfo, visible, violation, autofixHints, createCrossLink);
    }

    /**
     * Checks whether offset lies in any region, with both ends inclusive; null or empty data means
     * no region, so the answer is false.
     */
    protected boolean containsOffset(Set<DVTPair<Integer, Integer>> parserData, int offset) {
        if(parserData!= null && !parserData.isEmpty()) {
            for(DVTPair<Integer, Integer> markedEntry : parserData) {
                // Example with regions (10,20) and (40,50): for offset 45 the first region ends
                // before 45 and is skipped, and the second has 40 <= 45 <= 50, so the result is
                // true. For offset 30 the first is skipped and the second starts at 40 > 30, so
                // the result is false.
                if (markedEntry.getValue() < offset) {
                    continue;
                }
                // This early exit treats regions as arriving in ascending start order: once a
                // region starts past the offset, no later region is checked.
                if(markedEntry.getKey() > offset) {
                    return false;
                }
                if(markedEntry.getKey() <= offset && offset <= markedEntry.getValue()) {
                    return true;
                }
            }
        }
        return false;
    }

}
