/*
 * Decides, for each file, whether 'begin' keywords sit on the same line as their statement or on
 * the next one, using parser-tracked issues of kind 12 (not on the same line) and kind 132 (on the
 * same line). onProjectLoaded registers both kinds for tracking, and runCheck later fetches them
 * as per-file issue maps. A file is examined only when it has issues of both kinds; the issues are
 * filtered and gathered into an Issues holder, either as one flat list or grouped by the issue's
 * info string when checkBlockConsistency is set. The placement with fewer issues is reported, each
 * hit carrying the issue and a flag for the autofix.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_1_4_5;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.SVTBIssues;

@CheckVersion("16.1.37")
@CheckID("SVTB.1.4.5")
@CheckName("SVTB.1.4.5")
@CheckLabel(labels = {RuleLabel.STYLING, RuleLabel.FILE, RuleLabel.BEGIN_END})
@CheckTitle("'begin' must be placed on the same line or the next line consistently in the same file")
@CheckDescription("" +
        "A file must have the same 'begin' placement for every block. This can be either on the same line or the next line with what caused the 'begin'.\n" +
        "\n" +
        "Examples:\n" +
        "if (1==1) begin\n" +
        "end\n" +
        "\n" +
        "for (int i=0; i<1; i++)\n" +
        "begin // not allowed\n" +
        "end\n" +
        "\n" +
        "for (int i=0; i<1; i++) begin // allowed\n" +
        "end\n" +
        "\n" +
        "Check supports pre-waiving.\n" +
        "Check supports auto-correcting."
)

@CheckParameterOverride(name = "skipSectionsWithFormatterDisabled", isVisible = true)
@CheckAutofix(Autofix_SVTB_1_4_5.class)
public class Check_SVTB_1_4_5 extends AbstractFormattingDisabledCheck {


    // Properties
    // ----------------------------------------------------------------------------------------------------------

    @CheckParameter(
            name = "skipMacros",
            type = CheckParameterType.BOOLEAN,
            required = CheckParameterRequired.OPTIONAL,
            defaultValue = "true",
            description = "Don't check inside macros."
    )
    private boolean skipMacros;

    // Turning this on changes collectIssues to group by getInfo(), dropping issues whose info is
    // null, and makes reportDifferences compare per info instead of over the whole file.
    @CheckParameter(
            name = "checkBlockConsistency",
            type = CheckParameterType.BOOLEAN,
            required = CheckParameterRequired.OPTIONAL,
            defaultValue = "false",
            description = "When true, checks if the 'begin' keyword is placed consistently over the block types that are of the same kind in the same file."
    )
    private boolean checkBlockConsistency;



    // Constructor
    // ----------------------------------------------------------------------------------------------------------

    public Check_SVTB_1_4_5(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }



    // Methods
    // ----------------------------------------------------------------------------------------------------------

    static class Issues {
        /**
         * Only one of these two fields is filled in a run: issues in flat mode, issuesByInfo in
         * grouped mode; both stay null until the first add.
         */
        List<SVTBIssues> issues;
        Map<String, List<SVTBIssues>> issuesByInfo;

        public void add(SVTBIssues i) {
            if (issues == null) {
                issues = new ArrayList<>();
            }

            issues.add(i);
        }

        /**
         * putIfAbsent creates the list the first time an info string appears; later issues with
         * the same info are appended to that list in arrival order.
         */
        public void addByInfo(String info, SVTBIssues i) {
            if (issuesByInfo == null) {
                issuesByInfo = new HashMap<>();
            }

            issuesByInfo.putIfAbsent(info, new ArrayList<>());
            issuesByInfo.get(info).add(i);
        }

        public boolean isEmpty() {
            // Empty means nothing was ever added, because the collections are created only on the
            // first add.
            if (issues == null && issuesByInfo == null) {
                return true;
            }

            return false;
        }

        public List<SVTBIssues> getIssues() {
            return issues;
        }

        public Map<String, List<SVTBIssues>> getIssuesByInfo() {
            return issuesByInfo;
        }

        public boolean hasInfo(String info) {
            if (issuesByInfo == null || !issuesByInfo.containsKey(info)) {
                return false;
            }

            return true;
        }

        public List<SVTBIssues> getIssuesForInfo(String info) {
            // Returns null rather than an empty list when the info is absent; reportDifferences
            // uses that null to skip a kind.
            if (!hasInfo(info)) {
                return null;
            }

            return issuesByInfo.get(info);
        }
    }

    // Issue kind 12: 'begin' not on the same line; issue kind 132: 'begin' on the same line
    @Override
    public void onProjectLoaded(RfProject proj) {
        // Both kinds must be registered here, before runCheck, since runCheck reads them back
        // through getSVTBIssuesWithKind.
        proj.lintTrackP2LInfo(12);
        proj.lintTrackP2LInfo(132);
    }

    @Override
    public void runCheck() {
        Map<ParserPath, List<SVTBIssues>> begNotSameLineIssues = project.getSVTBIssuesWithKind(12);
        // If either kind is missing from the whole project, no file can show both placements, so
        // nothing is reported.
        if (begNotSameLineIssues == null || begNotSameLineIssues.isEmpty()) {
            return;
        }

        Map<ParserPath, List<SVTBIssues>> begSameLineIssues = project.getSVTBIssuesWithKind(132);
        if (begSameLineIssues == null || begSameLineIssues.isEmpty()) {
            return;
        }

        compareFileIssues(begNotSameLineIssues, begSameLineIssues);
    }

    private void compareFileIssues(Map<ParserPath, List<SVTBIssues>> begNotSameLineIssues, Map<ParserPath, List<SVTBIssues>> begSameLineIssues) {
        // Only files with kind-12 issues are visited; waived files and files lacking kind-132
        // issues are skipped.
        for (Map.Entry<ParserPath, List<SVTBIssues>> entry : begNotSameLineIssues.entrySet()) {
            ParserPath path = entry.getKey();
            if (project.getProjectWaivers().isPathWaived(path,this)) {
                continue;
            }

            if (!begSameLineIssues.containsKey(path)) {
                continue;
            }

            checkTimeout();

            // Collect issues related to 'begin' not on the same line
            Issues begNotSameLineColl = collectIssues(entry.getValue());
            if (begNotSameLineColl.isEmpty()) {
                continue;
            }

            // Collect issues related to 'begin' on the same line
            Issues begSameLineColl = collectIssues(begSameLineIssues.get(path));
            if (begSameLineColl.isEmpty()) {
                continue;
            }

            // Check consistency and report the 'begin' placement that is used less often
            reportDifferences(path, begNotSameLineColl, begSameLineColl);
        }
    }

    private void reportDifferences(ParserPath path, Issues begNotSameLineColl, Issues begSameLineIssues) {
        // The tie rules differ by mode: grouped by info, 3 same-line versus 3 next-line 'if'
        // issues reports the 3 same-line ones, while in flat mode a 3-to-3 tie reports the
        // next-line ones.
        List<SVTBIssues> reportRepoll = null;
        Map<String, List<SVTBIssues>> reportListsByInfo = null;
        if (checkBlockConsistency) {
            // getIssuesByInfo() is non-null here because grouped mode fills only that map and the
            // holder was found non-empty; an info present in only one placement has no conflict
            // and is skipped.
            for (Map.Entry<String, List<SVTBIssues>> entry : begSameLineIssues.getIssuesByInfo().entrySet()) {
                String info = entry.getKey();
                List<SVTBIssues> reportRepollByKind = entry.getValue();
                List<SVTBIssues> notSameLineIssByKind = begNotSameLineColl.getIssuesForInfo(info);
                if (notSameLineIssByKind == null) {
                    continue;
                }

                if (reportRepollByKind.size() <= notSameLineIssByKind.size()) {
                    reportIssues(path, reportRepollByKind);
                } else if (reportRepollByKind.size() > notSameLineIssByKind.size()){
                    reportIssues(path, notSameLineIssByKind);
                }
            }
        } else {
            // In flat mode a non-empty holder always has its issues list set, so both lists here
            // are non-null.
            List<SVTBIssues> reportRepoll2 = begNotSameLineColl.getIssues();
            List<SVTBIssues> reportRepoll3 = begSameLineIssues.getIssues();
            if (reportRepoll2.size() <= reportRepoll3.size()) {
                reportIssues(path, reportRepoll2);
            } else {
                reportIssues(path, reportRepoll3);
            }
        }
    }

    // Drops null entries, issues flagged by carry bit 4 and, with skipMacros, issues carrying
    // reparse info; the rest go to the flat list or to the per-info groups depending on
    // checkBlockConsistency.
    private Issues collectIssues(List<SVTBIssues> issues) {
        Issues collection = new Issues();

        if (issues == null || issues.isEmpty()) {
            return collection;
        }

        for (SVTBIssues is : issues) {
            if (is == null) {
                continue;
            }

            // Issues with carry bit 4 set are skipped
            if ((is.getCarry() & 4) != 0) {
                continue;
            }

            // Issues with reparse info are treated as coming from macro expansions and are left
            // out when skipMacros is on.
            if (skipMacros && is.getReparseInfo() != null) {
                continue;
            }

            if (!checkBlockConsistency) {
                collection.add(is);
            } else {
                String info = is.getInfo();
                if (info == null) {
                    continue;
                }

                collection.addByInfo(info, is);
            }
        }

        return collection;
    }

    private void reportIssues(ParserPath path, List<SVTBIssues> issues) {
        // Builds the message from the issue kind; in grouped mode info is never null here, because
        // collectIssues dropped null-info issues, so the lowercased info in that part of the
        // message always has a value.
        for (SVTBIssues is : issues) {
            String msg = null;
            String info = is.getInfo();
            boolean beginIsOnTheSameLine = false;

            switch (is.getKind()) {
                case 12:
                    msg = "'begin' statement is not on the same line with the statement " + (info == null ? "" : "'"+info.toLowerCase()+"'") +
                            " that caused it, most 'begin' statements " +
                            (checkBlockConsistency ?
                                    " caused by " + "'"+info.toLowerCase()+"'" + " statements " : "") +
                            "are on the same line in this file!";
                    // The flag is true only for kind-12 issues and goes to the autofix together
                    // with the issue.
                    beginIsOnTheSameLine = true;
                    break;

                case 132:
                    msg = "'begin' statement is on the same line with the statement " + (info == null ? "" : "'"+info.toLowerCase()+"'") +
                            " that caused it, most 'begin' statements " +
                            (checkBlockConsistency ?
                                    " caused by " + "'"+info.toLowerCase()+"'" + " statements " : "") +
                            "are not on the same line in this file!";
                    break;

                default:
                    break;
            }

            // Each hit uses the issue's own line and reparse info; any kind other than 12 or 132
            // would be reported with a null message.
            addHit(path, is.getLine(), msg, is.getReparseInfo(), new VerissimoAutofixAdditionalInfo(is, beginIsOnTheSameLine));
        }
    }
}
