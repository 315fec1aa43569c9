/*
 * Flags SystemVerilog keywords in the code zones of every imported file whose surrounding
 * whitespace is not exactly one space. initParameters validates the two keyword lists, and
 * runCheck then builds the working keyword set from them. For each file that is not pre-waived,
 * runCheck asks the whitespace parser for its tokens. A token that is exactly a keyword is judged
 * by its space counts in isHitWhenTokenIsKeyword. A token that only contains a keyword, such as
 * one glued to punctuation, goes through isKeywordInsideToken, and each failing token adds one hit
 * at its line.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.Map;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser;

@CheckVersion("20.1.8")
@CheckID("SVTB.1.1.18")
@CheckName("SVTB.1.1.18")
@CheckLabel(labels = {
        RuleLabel.STYLING
})
@CheckTitle("Keywords spacing.")
@CheckDescription("This rule checks there is only one whitespace before and after a keyword.\n\n" +
        "Exception 1: Before a keyword at the beginning of a line.\n" +
        "Exception 2: After a keyword at the end of a line.\n" +
        "Exception 3: Before keywords that immediately follow a group opening, such as an open parenthesis.\n\n" +
        "Examples:\n" +
        "input signed [31:0] phase; // allowed\n" +
        "input   signed  [31:0] phase; // not allowed\n\n" +
        "Check supports pre-waiving.")
public class Check_SVTB_1_1_18 extends OVMComplianceCheck implements IWhitespaceParserCheck {

    private static final char CHAR_DOLLAR_SIGN = '$';
    private static final char CHAR_UNDERSCORE = '_';
    // Opening characters that a keyword may follow with no space between them (exception 3), used
    // only when the keyword ends the token.
    public static final String ALLOWED_CHARS_BEFORE_KEYWORD = "{[(`";

    // Default list of keywords left unchecked; it must be cleared before checkedKeywords can be
    // used.
    @CheckParameter(defaultValue = "inout, input, output, signed, unsigned, integer, real, int, reg, byte, wire, bit, logic, string, null, void, return, new, this, super",
            description = "Specifies which keywords should be skipped. Comma separated list of keywords.",
            name = "skippedKeywords",
            required = CheckParameterRequired.OPTIONAL,
            type = CheckParameterType.CSL_STRING)
    private Set<String> pSkippedKeywords;

    // Empty by default, meaning the full keyword list less the skipped ones is checked.
    @CheckParameter(defaultValue = "",
            description = "Specifies which keywords should be checked. Comma separated list of keywords.",
            name = "checkedKeywords",
            required = CheckParameterRequired.OPTIONAL,
            type = CheckParameterType.CSL_STRING)
    private Set<String> pCheckedKeywords;

    public Check_SVTB_1_1_18(OVMProject oVMProject, OVMComplianceCategory category) {
        super(oVMProject, category);
    }

    @Override
    public void initParameters() {
        super.initParameters();

        // The two lists are mutually exclusive; runCheck relies on this so that it never removes
        // entries from pCheckedKeywords.
        if (!pSkippedKeywords.isEmpty() && !pCheckedKeywords.isEmpty()) {
            addConfigError("The 'checkedKeywords' parameter can only be used when the 'skippedKeywords' parameter is empty!", true);
        }

        // Every configured name must appear in LintUtils.KEYWORDS, so a typo is reported as a
        // configuration error rather than silently matching nothing.
        final HashSet<String> keywordsSet = new HashSet<>(LintUtils.KEYWORDS);
        for (String pKeyword : pCheckedKeywords) {
            if (!keywordsSet.contains(pKeyword)) {
                addConfigError("'" + pKeyword + "' is not a valid keyword!", true);
            }
        }

        for (String pKeyword : pSkippedKeywords) {
            if (!keywordsSet.contains(pKeyword)) {
                addConfigError("'" + pKeyword + "' is not a valid keyword!", true);
            }
        }

    }

    @Override
    public void runCheck() {

        Set<String> keywordsSet = new HashSet<>(LintUtils.KEYWORDS);

        // The parameter set itself is used here, not a copy, so the removals below would change
        // pCheckedKeywords. initParameters keeps both lists from being non-empty at once, so in
        // practice nothing is removed from it.
        if (!pCheckedKeywords.isEmpty()) {
            keywordsSet = pCheckedKeywords;
        }

        // Removes each skipped keyword from the working set; with the default skip list, 'int',
        // 'logic' and the others in it are never reported.
        if (!pSkippedKeywords.isEmpty()) {
            for (String pKeyword : pSkippedKeywords) {
                if (keywordsSet.contains(pKeyword)) {
                    keywordsSet.remove(pKeyword);
                }
            }
        }

        // get all imported files
        Set<ParserPath> parserPaths = getProject().getAllImportedFiles();

        // parse all files
        for (ParserPath path : parserPaths) {

            // Check if file is pre-waived
            if (checkPreWaivers(path)) {
                continue;
            }

            // Called once per file, so a long project can be stopped between files but not in the
            // middle of one.
            checkTimeout();

            // get all tokens from current file
            Map<Integer, LiteralToken> tokens = getWhitespaceParser().getTokensByOffset(path);

            // Files the whitespace parser produced no token map for are skipped without a hit.
            if (tokens == null) {
                continue;
            }

            for (LiteralToken token : tokens.values()) {
                // check if we are in code zone
                if (token.getZone() != SVTBWhitespaceParser.ZoneType.CODE) {
                    continue;
                }

                String stringToken = token.getStringToken();

                // check if current token it's a keyword
                if (keywordsSet.contains(stringToken)) {
                    if (isHitWhenTokenIsKeyword(token)) {
                        addHit(path, token.getLineNumber(),
                                "Keyword '" + stringToken + "' doesn't have exactly one space before and after!",
                                null);
                    }
                } else {
                    // Only the first occurrence of each keyword in the token is examined, and the
                    // loop stops at the first reported keyword, so a token yields at most one hit.
                    for (String keyword : keywordsSet) {
                        int startIndex = stringToken.indexOf(keyword);

                        // check if current token contains the current keyword as a substring
                        if (startIndex != -1) {
                            // the keyword counts only if it is not part of a longer identifier
                            if (isKeywordInsideToken(startIndex, token, keyword)) {
                                addHit(path, token.getLineNumber(),
                                        "Keyword '" + keyword + "' doesn't have exactly one space before and after!",
                                        null);
                                break;
                            }
                        }
                    }
                }


            }
        }
    }

    // A null path counts as waived, so runCheck skips it instead of passing it to the waiver
    // lookup.
    public boolean checkPreWaivers(ParserPath parserPath) {

        if (parserPath == null) {
            return true;
        }

        return project.getProjectWaivers().isPathWaived(parserPath, this);
    }

    // Characters that can continue an identifier; a keyword next to one of them is part of a
    // longer name, not a keyword. Character.isAlphabetic also accepts non-ASCII letters.
    private boolean validIdentifierChar(char c) {
        if (Character.isAlphabetic(c)) {
            return true;
        }
        if (Character.isDigit(c)) {
            return true;
        }
        if (c == CHAR_UNDERSCORE) {
            return true;
        }
        if (c == CHAR_DOLLAR_SIGN) {
            return true;
        }

        return false;
    }

    // Returns true when the keyword found at startIndex stands on its own inside a longer token
    // and so breaks the spacing rule. The token never equals the keyword itself, because runCheck
    // handles that case first.
    private boolean isKeywordInsideToken(int startIndex, LiteralToken token, String keyword) {
        String stringToken = token.getStringToken();
        int endIndex = startIndex + keyword.length();

        if (stringToken.startsWith(keyword)) {
            // Safe index: the token starts with the keyword but is longer than it. With 'int'
            // checked, "int_x" returns false, because '_' continues the name, while "int;" returns
            // true.
            char charAfterKeyword = stringToken.charAt(endIndex);
            if (validIdentifierChar(charAfterKeyword)) {
                return false;
            } else {
                return true;
            }
        }

        if (stringToken.endsWith(keyword)) {
            // The token does not start with the keyword, so indexOf gave startIndex of at least 1
            // and startIndex - 1 is in range.
            char charBeforeKeyword = stringToken.charAt(startIndex - 1);
            if (validIdentifierChar(charBeforeKeyword)) {
                return false;
            }

            // Exception 3: for a token "(if" with 'if' checked, followed by exactly one space or
            // by the end of the line, no hit is reported; "(if" followed by two spaces is a hit.
            if ((ALLOWED_CHARS_BEFORE_KEYWORD.indexOf(charBeforeKeyword) != -1) &&
                    ((token.getNoSpacesAfter() == 1) || token.isLastTokenOnLine())) {
                return false;
            }
            return true;
        }

        // Keyword in the middle of the token: both neighbours must be non-identifier characters
        // for a hit, e.g. "x(int)" gives '(' and ')' and is reported. Unlike the trailing case, an
        // opening character before the keyword gives no exemption here.
        char charBeforeKeyword = stringToken.charAt(startIndex - 1);
        char charAfterKeyword = stringToken.charAt(endIndex);
        if (validIdentifierChar(charBeforeKeyword) || validIdentifierChar(charAfterKeyword)) {
            return false;
        }

        return true;
    }

    // Returns true when a token that is exactly a keyword has the wrong spacing, using the
    // parser's per-token space counts and line position.
    private boolean isHitWhenTokenIsKeyword(LiteralToken token) {

        // a keyword alone on its line is always accepted
        if (token.isOnlyTokenOnLine()) {
            return false;
        }

        // Exception 1: a keyword starting a line ignores the indentation before it but still needs
        // exactly one space after it.
        if ((token.isFirstTokenOnLine() && (token.getNoSpacesAfter() == 1))) {
            return false;
        }

        // a keyword at the end of a line only needs exactly **one** space before it
        if ((token.isLastTokenOnLine() && (token.getNoSpacesBefore() == 1))) {
            return false;
        }

        // good case, the keyword has exactly **one** empty space before
        // and after the **keyword**
        if ((token.getNoSpacesBefore() == 1) && (token.getNoSpacesAfter() == 1)) {
            return false;
        }

        // Any other spacing is a hit, e.g. "input   signed  [31:0]" gives 'signed' three spaces
        // before and two after.
        return true;
    }

}
