/*
 * Walks every element of the project model and, for action blocks written with begin/end, checks
 * that the block's closing token sits on the same line as the keyword that follows it: 'else'
 * after an if or else-if block, 'begin' after a block nested inside a fork-join, and 'while' for a
 * do-while. The whitespace parser's token stream is read from the block's end offset, forward for
 * 'else'/'begin' and backward for 'while', stepping over tokens whose zone is not CODE and over an
 * optional end label. A hit is reported on the line of the closing token. The two parameters
 * select block kinds and end-labelled blocks to skip, and validateParameters rejects unknown
 * kinds.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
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
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("20.1.21")
@CheckID("SVTB.1.4.4.1")
@CheckName("SVTB.1.4.4.1")
@CheckLabel(labels = {RuleLabel.STYLING, RuleLabel.BEGIN_END})
@CheckTitle("'end' should be on the same line with what caused the end")
@CheckDescription(""
+ "This rule checks the end keyword is on the same line with the action block that caused it.\n"
+ "\n"
+ "Examples:\n"
+ "do begin\n"
+ "  h = a;\n"
+ "end // not allowed\n"
+ "while (f == g);\n"
+ "\n"
+ "do begin\n"
+ "  h = a;\n"
+ "end while (f == g); // allowed\n"
+ "\n"
+ "Check supports pre-waiving."
)
public class Check_SVTB_1_4_4_1 extends OVMComplianceCheck implements IWhitespaceParserCheck {

    private static final String WHILE_KEYWORD = "while";
    private static final String BEGIN_KEYWORD = "begin";
    private static final String ELSE_KEYWORD = "else";
    // Caps the backward search for the 'while' token in checkDoWhileEnd at 15 tokens; if 'while'
    // lies further back, the block is not checked and no hit is raised.
    private static final int MAX_TOKEN_SCAN = 15;
    private static final String IF_KEYWORD = "if";
    private static final String DO_WHILE_KIND = "do-while";
    private static final String FORK_JOIN_KIND = "fork-join";

    // Entries are compared literally against "if", "do-while" and "fork-join" in runCheck;
    // validateParameters reports any other value as a configuration error.
    @CheckParameter(
            name = "skipActionBlockKind",
            type = CheckParameterType.CSL_STRING,
            description = "Comma separated list of action block kinds which are not checked. Possible values: if, do-while, fork-join.",
            required = CheckParameterRequired.OPTIONAL,
            defaultValue = ""
    )
    private Set<String> skippedKinds;

    // When true, a block whose declaration has an end label returns before any line comparison, in
    // both checkEndKeyword and checkDoWhileEnd.
    @CheckParameter(
            name = "skipBlocksWithEndLabel",
            type = CheckParameterType.BOOLEAN,
            description = "When true, skip checking blocks with end label.",
            required = CheckParameterRequired.OPTIONAL,
            defaultValue = "false"
    )
    private boolean skipBlocksWithEndLabel;

    @Override
    public void validateParameters() {
        // The parent's validation runs first, then each entry is tested; the loop does not stop at
        // the first bad entry, so a list such as "case,loop" yields two configuration errors.
        super.validateParameters();

        List<String> allowedKinds = Arrays.asList(IF_KEYWORD, DO_WHILE_KIND, FORK_JOIN_KIND);
        for (String kind : skippedKinds) {
            if (!allowedKinds.contains(kind)) {
                addConfigError("'" + kind + "' is not an allowed action block!", true);
            }
        }
    }

    public Check_SVTB_1_4_4_1(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        // The visitor lambda returns true on every path, including right after a fork-join check.
        project.getRfProject().accept((rfe) -> {
            if (!(rfe instanceof RfActionBlock)) {
                return true;
            }

            RfActionBlock block = (RfActionBlock) rfe;
            if (!block.hasBeginEnd()) {
                return true;
            }

            // A null path or a waived file skips the block, so checkTimeout runs only for blocks
            // that pass this filter.
            ParserPath path = block.getFile().getParserPath();
            if (isPathExcluded(path)) {
                return true;
            }

            checkTimeout();

            // The branch order matters: an if block with "if" skipped, or a do-while with
            // "do-while" skipped, falls through to the fork-join branch and is still checked
            // against a following 'begin' when it is nested inside a fork-join.
            if ((block.isIf() || block.isElsIf()) && !skippedKinds.contains(IF_KEYWORD)) {
                checkEndKeyword(block, path, ELSE_KEYWORD);
            } else if (block.isDoWhile() && !skippedKinds.contains(DO_WHILE_KIND)) {
                checkDoWhileEnd(block, path);
            } else if (!skippedKinds.contains(FORK_JOIN_KIND)){
                // Only blocks nested inside a fork-join block are checked against the following 'begin'
                RfNamedElement scope = block.getEnclosingScope();
                // Climbs outward only while the scope is an action block, so a fork-join reached
                // through some other kind of scope does not count; returning after the first
                // fork-join found checks a block at most once.
                while (scope instanceof RfActionBlock) {
                    if (((RfActionBlock)scope).isForkJoin()) {
                        checkEndKeyword(block, path, BEGIN_KEYWORD);
                        return true;
                    }

                    scope = scope.getEnclosingScope();
                }

            }

            return true;
        });
    }

    // Finds the token at the block's end, backs up past an end label to the token on the 'end'
    // line, then scans forward from the original end token to the next CODE token and reports when
    // the two lie on different lines and that code token starts with the keyword.
    private void checkEndKeyword(RfActionBlock block, ParserPath path, String keyword) {
        RfDefElement body = block.getDeclaration();
        if (body == null) {
            return;
        }

        boolean hasEndLabel = body.hasEndLabel();
        // The token lookup uses the offset one before getEndOffset().
        int offset = block.getEndOffset() - 1;
        LiteralToken contain = getWhitespaceParser().getTokenContaining(offset, path);
        if (contain == null) {
            return;
        }

        // endToken keeps the original containing token as the start of the forward scan, while
        // contain may move back to the 'end' token.
        LiteralToken endToken = contain;
        if (hasEndLabel) {
            if (skipBlocksWithEndLabel) {
                return;
            }

            // Label forms traced: "end:lbl" contains ':' not at the start and is kept; ":lbl"
            // steps back once to 'end'; a bare "lbl" steps back once, and again if that token is
            // ":".
            if (contain.getText().contains(":")) {
                if (contain.getText().startsWith(":")) {
                    contain = getWhitespaceParser().getPreviousToken(contain, path);
                }
            } else {
                contain = getWhitespaceParser().getPreviousToken(contain, path);
                if (contain == null) {
                    return;
                }
                if (contain.getText().equals(":")) {
                    contain = getWhitespaceParser().getPreviousToken(contain, path);
                }
            }

            if (contain == null) {
                return;
            }

            // Skips tokens whose zone is not CODE so that the compared token is real code; with
            // none left the block is not reported.
            endToken = getWhitespaceParser().getNextToken(endToken, path);
            while (endToken != null && endToken.getZoneType() != SVTBWhitespaceParser.ZoneType.CODE) {
                endToken = getWhitespaceParser().getNextToken(endToken, path);
            }

            if (endToken == null) {
                return;
            }
        } else {

            // Same forward scan as the labelled case, starting right after the end token.
            endToken = getWhitespaceParser().getNextToken(endToken, path);
            while (endToken != null && endToken.getZoneType() != SVTBWhitespaceParser.ZoneType.CODE) {
                endToken = getWhitespaceParser().getNextToken(endToken, path);
            }

            if (endToken == null) {
                return;
            }
        }

        String msg = keyword.equals(ELSE_KEYWORD) ? "End statement not on the same line with what caused the end: else keyword!" : "End statement not on the same line with what caused the end: begin keyword!";
        // The keyword test requires the code token to start with "else" or "begin" as a whole word.
        if (contain.getLine() != endToken.getLine() && startsWithKeyword(endToken.getText(), keyword)) {
            // The hit goes on the line of the 'end' side, not on the line of the following
            // keyword.
            addHit(path, contain.getLine(), msg, null);
        }
    }

    // Whole-word prefix test: "else" and "else:" match, "elsewhere", "begin_x" and "begin$1" do
    // not, since a letter, digit, '_' or '$' right after the keyword means a longer identifier.
    private static boolean startsWithKeyword(String text, String keyword) {
        if (!text.startsWith(keyword)) {
            return false;
        }
        if (text.length() == keyword.length()) {
            return true;
        }
        char next = text.charAt(keyword.length());
        return !(Character.isLetterOrDigit(next) || next == '_' || next == '$');
    }

    // Searches backward from the block's last token for a CODE token starting with "while", then
    // steps back from it over non-CODE tokens and any end label to the closing token, and reports
    // when that token and 'while' are on different lines.
    private void checkDoWhileEnd(RfActionBlock block, ParserPath path) {
        RfDefElement body = block.getDeclaration();
        if (body == null) {
            return;
        }

        boolean hasEndLabel = body.hasEndLabel();
        // Unlike checkEndKeyword, the end-label skip happens here before any token lookup.
        if (skipBlocksWithEndLabel && hasEndLabel) {
            return;
        }

        int offset = block.getEndOffset() - 1;
        LiteralToken contain = getWhitespaceParser().getTokenContaining(offset, path);
        if (contain == null) {
            return;
        }


        int i = 0;
        LiteralToken whileToken = null;

        // i counts tokens examined, so at most MAX_TOKEN_SCAN tokens are tested, including the
        // starting one.
        while (i < MAX_TOKEN_SCAN && contain != null) {
            if (contain.getText().startsWith(WHILE_KEYWORD) && contain.getZoneType() == SVTBWhitespaceParser.ZoneType.CODE) {
                whileToken = contain;
                break;
            }

            contain = getWhitespaceParser().getPreviousToken(contain, path);
            i++;
        }

        if (whileToken == null) {
            return;
        }

        contain = whileToken;

        // The label is handled the same way as in checkEndKeyword, but walking backward from
        // 'while', so contain ends on the 'end' token or the token holding "end:label".
        if (hasEndLabel) {
            contain = getWhitespaceParser().getPreviousToken(contain, path);
            while (contain != null && contain.getZoneType() != SVTBWhitespaceParser.ZoneType.CODE) {
                contain = getWhitespaceParser().getPreviousToken(contain, path);
            }

            if (contain == null) {
                return;
            }

            if (contain.getText().contains(":")) {
                if (contain.getText().startsWith(":")) {
                    contain = getWhitespaceParser().getPreviousToken(contain, path);
                }
            } else {
                contain = getWhitespaceParser().getPreviousToken(contain, path);
                if (contain == null) {
                    return;
                }
                if (contain.getText().equals(":")) {
                    contain = getWhitespaceParser().getPreviousToken(contain, path);
                }
            }
        } else {
            contain = getWhitespaceParser().getPreviousToken(contain, path);
            while (contain != null && contain.getZoneType() != SVTBWhitespaceParser.ZoneType.CODE) {
                contain = getWhitespaceParser().getPreviousToken(contain, path);
            }
        }

        if (contain == null) {
            return;
        }

        if (contain != null && whileToken != null && contain.getLine() != whileToken.getLine()) {
            // The hit is reported on the 'end' line rather than on the 'while' line.
            addHit(path, contain.getLine(), "End statement not on the same line with what caused the end: while keyword!", null);
        }
    }

    // A null path counts as excluded, so callers never pass a null path to the whitespace parser.
    public boolean isPathExcluded(ParserPath path) {
        if (path == null) {
            return true;
        }
        return project.getProjectWaivers().isPathWaived(path, this);
    }
}
