/*
 * Reports whitespace between a time value and its unit, such as a number followed by a separate
 * "ns" token. The inherited run handles parser issues of kind 10, and issueMessage builds their
 * message with the column taken from the open document. When checkInactiveCode is set, runCheck
 * then scans the preprocessing regions of each file itself and pairs each code token with the next
 * one. It adds a hit with autofix information when the first token ends in digits and the second
 * starts with a time unit.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_4_1_4_1_1;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckParametersOverrides;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.CodePreprocFileInfo;
import ro.evvono.vlogdt.parser.SVTBIssues;

@CheckVersion("3.1")
@CheckID("SVTB.4.1.4.1.1")
@CheckName("SVTB.4.1.4.1.1")
@CheckLabel(labels = { RuleLabel.LITERAL_VALUE, RuleLabel.DIRECTIVE })
@CheckTitle("No space between time value and units")
@CheckDescription(value = "The LRM specifies not spaces.\n"
        + "0.1 ns // space not allowed\n"
        + "\nCheck supports pre-waiving.\nCheck supports auto-correcting.")
@CheckAutofix(Autofix_SVTB_4_1_4_1_1.class)
@CheckParametersOverrides(value = {
        @CheckParameterOverride(name = "maxHitsPerFile", isVisible = false),
        @CheckParameterOverride(name = "skipSectionsWithFormatterDisabled", isVisible = true)
})
public class Check_SVTB_4_1_4_1_1 extends AbstractSVTBSimpleIssues {

    /** The regex that detects trailing digits, optionally separated by underscores */
    public static final Pattern TRAILING_DIGITS_PATTERN = Pattern.compile("[0-9]+[_0-9]*$");

    /** The regex that detects a time unit (s, ms, us, ns, ps, fs) at the start of a token */
    public static final Pattern UNIT_PATTERN = Pattern.compile("^[munpf]?s($|[^a-zA-Z0-9_])");

    // Defaults to false; only when it is true does runCheck perform the extra region scan.
    @CheckParameter(defaultValue = "false", description = "When true, inactive code regions are also checked.", name = "checkInactiveCode", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
    private boolean checkInactiveCode;

    public Check_SVTB_4_1_4_1_1(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        // Kind-10 issues are reported first through the inherited run; the scan below only adds
        // further hits.
        super.runCheck();
        if (checkInactiveCode) {
            Map<ParserPath, CodePreprocFileInfo> infos
                    = project.getRfProject().getPreprocessingTable().getCodePreprocFileInfos();
            for (Map.Entry<ParserPath, CodePreprocFileInfo> entry : infos.entrySet()) {
                ParserPath parserPath = entry.getKey();
                if (parserPath == null || isExcluded(parserPath)) {
                    continue;
                }

                CodePreprocFileInfo codeInfo = entry.getValue();
                if (codeInfo == null) {
                    continue;
                }
                // Sorted boundary lines: each pair of consecutive keys bounds one region, and the
                // last key starts none. For example, keys {10, 20, 35} give regions 10–20 and
                // 20–35, and each is scanned only if the info at its first line has a type other
                // than 0.
                TreeSet<Integer> keys = codeInfo.getLines();
                if (keys == null || keys.isEmpty()) {
                    continue;
                }

                Iterator<Integer> iterator = keys.iterator();
                int start = 0;
                if (iterator.hasNext()) {
                    start = iterator.next();
                }
                while (iterator.hasNext()) {
                    int startLine = start;
                    start = iterator.next();
                    if (codeInfo.getInfo(startLine).getType() == 0) {
                        continue;
                    }
                    // Scans from the region's first line through its last, both included.
                    for (int l = startLine; l <= start; l++) {
                        List<LiteralToken> tokensOnLine = getWhitespaceParser().getTokensOnLine(parserPath, l);
                        for (LiteralToken token : tokensOnLine) {
                            LiteralToken nextToken = getWhitespaceParser().getNextToken(token, parserPath);
                            // A token with no successor ends the scan of this line, since there is
                            // no unit token to pair it with.
                            if (nextToken == null) {
                                break;
                            }

                            // Only pairs in which both tokens lie in code zones are compared.
                            if (token.getZone() == SVTBWhitespaceParser.ZoneType.CODE
                                    && nextToken.getZone() == SVTBWhitespaceParser.ZoneType.CODE) {

                                Matcher trailingDigitMatcher = TRAILING_DIGITS_PATTERN.matcher(
                                        token.toString());
                                Matcher unitMatcher = UNIT_PATTERN.matcher(nextToken.toString());
                                // Both patterns use find(). The first token must end in digits,
                                // e.g. "10" or "1_000". The second must start with s, ms, us, ns,
                                // ps or fs followed by its end or a non-word character, so "ns"
                                // and "ns;" match but "nsec" does not.
                                if (trailingDigitMatcher.find() && unitMatcher.find()) {

                                    // The hit goes on the value token's line; the autofix receives
                                    // the unit token's end offset.
                                    addHit(parserPath, token.getLine(),
                                            "Space found between time value and units at line offset "
                                            + nextToken.getOffset() + "!", null, new VerissimoAutofixAdditionalInfo(
                                                    nextToken.getEndOffset()));
                                }
                            }

                        }
                    }
                }
            }
        }
    }

    @Override
    public void onProjectLoaded(RfProject rfProject) {
        // Same kind number, 10, as onElement reads; the two must change together.
        rfProject.lintTrackP2LInfo(10);
    }

    @Override
    protected String issueMessage(SVTBIssues issue, ParserPath ppath) {
        // The column in the message is computed against this file's document from the document
        // manager.
        IDocument doc = documentManager.getDocument(ppath, getEclipseProject());
        return "Space found between time value and units at line offset " + getColumn(doc, issue)
                + "!";
    }


    @Override
    protected Map<ParserPath, List<SVTBIssues>> onElement() {
        return project.getSVTBIssuesWithKind(10);
    }

    @Override
    protected String messageFor(SVTBIssues issue) {
        // Returns no fixed text; this check builds its message per issue in issueMessage.
        return null;
    }
}
