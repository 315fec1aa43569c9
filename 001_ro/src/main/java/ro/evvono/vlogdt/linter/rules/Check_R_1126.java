/*
 * Checks, per file, whether each 'end' sits on the same line as the keyword that follows it, and
 * reports the placements that are in the minority. The following keyword is 'else' for if blocks,
 * 'while' for do-while blocks, and 'begin' for blocks inside a fork-join. runCheck visits every
 * reflection element. For each begin/end action block in an unwaived file, it records a (line of
 * 'end', keyword) pair in either the same-line or the different-line collection for that file.
 * After the walk, reportMismatches compares the two sides and reports every entry on the smaller
 * one. With checkBlockConsistency, the comparison is made separately for each following keyword
 * instead of over the whole file. unregisterCache empties all collections.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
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
import ro.evvono.vlogdt.linter.utils.IWhitespaceParserCheck;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("22.1.2")
@CheckID("R.1126")
@CheckName("R.1126")
@CheckLabel(labels = {
        RuleLabel.STYLING,
        RuleLabel.BEGIN_END
})
@CheckTitle("'end' must be placed on the same line or the previous line consistently in the same file")
@CheckDescription("A file must have the same 'end' placement for every block. "
        + "This can be either on the same line or the previous line with what caused the 'end'.\n\n"
        + "Examples:\n" + "if (a == 1) begin\n"
        + "end else begin // allowed\n" + "end\n\n" + "do begin\n"
        + "  h = a;\n" + "end while (f == g); // allowed\n\n"
        + "do begin\n" + "  h = a;\n" + "end // not allowed\n"
        + "while (f == g);\n\n" + "Check supports pre-waiving.")
public class Check_R_1126 extends OVMComplianceCheck implements IWhitespaceParserCheck {

    // Kinds listed here are neither recorded nor counted; initParameters raises a config error for
    // any name other than if, do-while and fork-join.
    @CheckParameter(name = "skipActionBlockKind", required = CheckParameterRequired.OPTIONAL,
            description = "Comma separated list of action block kinds which are not checked and are not counted when "
                    + "determining the predominant code style in the file. Possible values: " + KIND_IF + ", "
                    + KIND_DO_WHILE + ", " + KIND_FORK_JOIN,
            defaultValue = "", type = CheckParameterType.CSL_STRING)
    private Set<String> skippedKinds;

    // Selects which pair of maps is filled and compared, and adds the keyword to the hit message.
    @CheckParameter(name = "checkBlockConsistency", required = CheckParameterRequired.OPTIONAL,
            description = "When true, checks if the 'end' keyword is placed consistently over the block types that are of "
                    + "the same kind in the same file.",
            defaultValue = "false", type = CheckParameterType.BOOLEAN)
    private boolean checkBlockConsistency;

    private static final String KEYWORD_WHILE = "while";
    private static final String KEYWORD_BEGIN = "begin";
    private static final String KEYWORD_ELSE = "else";
    private static final String KEYWORD_END = "end";

    // Maximum number of tokens examined when walking back from a do-while block end in search of
    // 'end'.
    private static final int TOKEN_SCAN_LIMIT = 5;

    private static final String KIND_IF = "if";
    private static final String KIND_DO_WHILE = "do-while";
    private static final String KIND_FORK_JOIN = "fork-join";

    // Per file, the (line of 'end', following keyword) pairs for ends on the same line as that
    // keyword, and for ends on a different line. These are used when checkBlockConsistency is
    // false.
    private Map<ParserPath, List<DVTPair<Integer, String>>> sameLineEnds = new HashMap<>();
    private Map<ParserPath, List<DVTPair<Integer, String>>> differentLineEnds = new HashMap<>();

    // The same records split per following keyword, used when checkBlockConsistency is true, so
    // the 'else', 'while' and 'begin' styles are compared independently.
    private Map<ParserPath, Map<String, List<DVTPair<Integer, String>>>> sameLineEndsByKeyword = new HashMap<>();
    private Map<ParserPath, Map<String, List<DVTPair<Integer, String>>>> differentLineEndsByKeyword = new HashMap<>();

    public Check_R_1126(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void initParameters() {
        super.initParameters();

        List<String> allowedActionBlocks = Arrays.asList(KIND_IF, KIND_DO_WHILE, KIND_FORK_JOIN);
        for (String want : skippedKinds) {
            if (!allowedActionBlocks.contains(want)) {
                addConfigError("'" + want + "' is not an allowed action block!", true);
            }
        }
    }

    @Override
    public void runCheck() {
        project.getRfProject().accept(rfElement -> {
            if (!(rfElement instanceof RfActionBlock)) {
                return true;
            }
            RfActionBlock block = (RfActionBlock) rfElement;
            if (!block.hasBeginEnd()) {
                return true;
            }
            ParserPath path = block.getFile().getParserPath();

            if (isExcluded(path)) {
                return true;
            }
            checkTimeout();

            // Both maps for the file are created before anything is recorded, because the
            // recording methods add through get with no null check.
            if (!checkBlockConsistency) {
                sameLineEnds.putIfAbsent(path, new LinkedList<>());
                differentLineEnds.putIfAbsent(path, new LinkedList<>());
            } else {
                sameLineEndsByKeyword.putIfAbsent(path, new HashMap<>());
                differentLineEndsByKeyword.putIfAbsent(path, new HashMap<>());
            }

            // The branches are exclusive. An if or else-if block is measured against 'else', and a
            // do-while block against 'while'. Any other block is measured against 'begin', and
            // only when an enclosing action block is a fork-join.
            if ((block.isIf() || block.isElsIf()) && !skippedKinds.contains(KIND_IF)) {
                checkEndAfterKeyword(block, path, KEYWORD_ELSE);
            } else if (block.isDoWhile() && !skippedKinds.contains(KIND_DO_WHILE)) {
                checkDoWhileEnd(block, path);
            } else if (!skippedKinds.contains(KIND_FORK_JOIN)) {
                // Walks outward through the enclosing action blocks until the scope is no longer
                // an action block; the first fork-join found triggers exactly one check for this
                // block.
                RfNamedElement scope = block.getEnclosingScope();
                while (scope instanceof RfActionBlock) {
                    if (((RfActionBlock) scope).isForkJoin()) {
                        checkEndAfterKeyword(block, path, KEYWORD_BEGIN);
                        break;
                    }
                    scope = scope.getEnclosingScope();
                }
            }
            return true;
        });

        // Files are taken from the same-line map of the active mode, which holds an entry for
        // every file that reached the recording step.
        Set<ParserPath> pathSet = !checkBlockConsistency ? sameLineEnds.keySet() : sameLineEndsByKeyword.keySet();
        for (ParserPath path : pathSet) {
            if (!checkBlockConsistency) {
                reportMismatches(path, sameLineEnds.get(path), differentLineEnds.get(path), null);
                continue;
            }

            // Only keywords that have same-line records are visited, and a keyword is reported
            // only if it also has different-line records. A keyword seen in only one placement
            // therefore produces no hits.
            for (Map.Entry<String, List<DVTPair<Integer, String>>> entry : sameLineEndsByKeyword.get(path).entrySet()) {
                List<DVTPair<Integer, String>> sameLineMismatches = entry.getValue();
                List<DVTPair<Integer, String>> otherLineMisMatches = differentLineEndsByKeyword.get(path).get(entry.getKey());
                if (sameLineMismatches != null && otherLineMisMatches != null) {
                    reportMismatches(path, sameLineMismatches, otherLineMisMatches, entry.getKey());
                }
            }
        }
    }

    private void reportMismatches(ParserPath path, List<DVTPair<Integer, String>> sameLineMisMatches,
            List<DVTPair<Integer, String>> diffLinesMismatches, String checkedKeyword) {
        // The larger side is taken as the file's style. For example, 3 same-line and 1
        // different-line ends report the single different-line end. A 2-2 tie also reports the
        // different-line side, because the comparison is >=.
        if (sameLineMisMatches.size() >= diffLinesMismatches.size()) {
            for (DVTPair<Integer, String> individual : diffLinesMismatches) {
                addHit(path, individual.getKey(), "'end' statement not on the same line with the '"
                        + individual.getValue() + "' statement that follows it, most 'end' statements "
                        + (checkBlockConsistency ? "caused by " + "'" + checkedKeyword + "'" + " statements " : "")
                        + "are on the same line in this file!",
                        null);
            }
        } else {
            for (DVTPair<Integer, String> individual : sameLineMisMatches) {
                addHit(path, individual.getKey(), "'end' statement on the same line with the '" + individual.getValue()
                        + "' statement that caused it, most 'end' statements "
                        + (checkBlockConsistency ? "caused by " + "'" + checkedKeyword + "'" + " statements " : "")
                        + "are not on the same line in this file!",
                        null);
            }
        }
    }

    private void checkEndAfterKeyword(RfActionBlock block, ParserPath path, String itemKeyword) {
        LiteralToken endt = null;
        LiteralToken itemt = null;

        // Steps back from the block end offset by the length of 'end' to reach the closing 'end'
        // token, then reads the token after it.
        int pos = block.getEndOffset() - KEYWORD_END.length();
        endt = getWhitespaceParser().getTokenAt(pos, path);

        itemt = getWhitespaceParser().getNextToken(endt, path);

        if (endt == null || itemt == null) {
            return;
        }

        // The following token's text is matched as a substring. Only ends followed by the wanted
        // keyword are recorded, and the pair stores the line of 'end', not of the keyword.
        if (itemt.getText().contains(itemKeyword)) {
            DVTPair<Integer, String> mismatch = new DVTPair<>(endt.getLine(), itemKeyword);
            if (endt.getLine() == itemt.getLine()) {
                if (!checkBlockConsistency) {
                    sameLineEnds.get(path).add(mismatch);
                } else {
                    sameLineEndsByKeyword.get(path).putIfAbsent(itemKeyword, new ArrayList<>());
                    sameLineEndsByKeyword.get(path).get(itemKeyword).add(mismatch);
                }
            } else if (!checkBlockConsistency) {
                differentLineEnds.get(path).add(mismatch);
            } else {
                differentLineEndsByKeyword.get(path).putIfAbsent(itemKeyword, new ArrayList<>());
                differentLineEndsByKeyword.get(path).get(itemKeyword).add(mismatch);
            }
        }
    }

    private void checkDoWhileEnd(RfActionBlock block, ParserPath path) {
        // The walk starts from the token just before the block end, which for a do-while is the
        // tail of the 'while (...)' part.
        LiteralToken var = getWhitespaceParser().getPreviousToken(block.getEndOffset(), path);
        if (var == null) {
            return;
        }

        // scan backwards from the block end for the 'while' and 'end' keywords
        LiteralToken endt = null;
        LiteralToken itemt = null;
        // Up to five tokens are examined backwards. Each token containing 'while' replaces the
        // previous one, so the 'while' nearest to 'end' is kept, and the loop stops at the first
        // token containing 'end'. If no 'end' appears within the limit, or no 'while' was seen,
        // nothing is recorded.
        for (int i = 0; i < TOKEN_SCAN_LIMIT; i++) {
            if (var.getText().contains(KEYWORD_WHILE)) {
                itemt = var;
            }

            if (var.getText().contains(KEYWORD_END)) {
                endt = var;
                break;
            }

            var = getWhitespaceParser().getPreviousToken(var, path);
        }

        if (endt == null || itemt == null) {
            return;
        }

        // 'end while (f == g);' is recorded as same-line, while 'end' followed by 'while' on the
        // next line is recorded as different-line.
        DVTPair<Integer, String> mismatch = new DVTPair<>(endt.getLine(), KEYWORD_WHILE);
        if (endt.getLine() == itemt.getLine()) {
            if (!checkBlockConsistency) {
                sameLineEnds.get(path).add(mismatch);
            } else {
                sameLineEndsByKeyword.get(path).putIfAbsent(KEYWORD_WHILE, new ArrayList<>());
                sameLineEndsByKeyword.get(path).get(KEYWORD_WHILE).add(mismatch);
            }
        } else {
            if (!checkBlockConsistency) {
                differentLineEnds.get(path).add(new DVTPair<>(endt.getLine(), KEYWORD_WHILE));
            } else {
                differentLineEndsByKeyword.get(path).putIfAbsent(KEYWORD_WHILE, new ArrayList<>());
                differentLineEndsByKeyword.get(path).get(KEYWORD_WHILE).add(mismatch);
            }
        }
    }

    // A file without a parser path is treated as excluded, just like a waived file.
    public boolean isExcluded(ParserPath path) {
        if (path == null) {
            return true;
        }
        return project.getProjectWaivers().isPathWaived(path, this);
    }

    @Override
    public void unregisterCache() {
        // Clearing the per-file maps keeps the records of one run out of the next.
        super.unregisterCache();
        sameLineEnds.clear();
        differentLineEnds.clear();

        sameLineEndsByKeyword.clear();
        differentLineEndsByKeyword.clear();
    }
}
