/*
 * Reports lines where multi-line comments run past maxNofChars, measured in one of two ways chosen
 * by checkOnlyCommentLength. One way measures the span of the multi-line comment tokens on a line;
 * the other takes the end position of the last token on any line that holds such a token. runCheck
 * walks each top file that is not excluded and gathers matching line numbers in a LinkedHashSet,
 * so each line is reported once, in the order it was found. Each line gets one hit with the fixed
 * message from onElement. The maxHitsPerFile parameter is hidden, but hits still pass through the
 * base class limit counters.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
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
import ro.evvono.vlogdt.linter.utils.LiteralToken;

/**
 * <p align="justify"> <strong>ID:</strong> SVTB.1.1.3 </p> <p align="justify"> <strong>Title:</strong> Multi-line comment length. </p>
 *
 * <p align="justify"> <strong>Description:</strong> <br>
 * A multi-line comment should not exceed 'maxNofChars' per line. <br>
 * <br>
 * Examples for maxNofChars = 8: <br>
 * <br>
 * <code>/* abcabcabc *\/ // not allowed<br>
 * /* abcde *\/ //  allowed</code>
 *
 * <p align="justify"> Check supports pre-waiving.</p> </p>
 */
@CheckVersion(value = "3.1")
@CheckID(value = "SVTB.1.1.3")
@CheckName(value = "SVTB.1.1.3")
@CheckLabel(labels = {RuleLabel.STYLING, RuleLabel.COMMENT})
@CheckTitle("Multi-line comment length")
@CheckDescription("A multi-line comment should not exceed 'maxNofChars' per line.\n" +
        "\n" +
        "Examples for maxNofChars = 8:\n" +
        "\n" +
        "/* abcabcabc */ // not allowed\n" +
        "/* abcde */ //  allowed\n" +
        "\n" +
        "Check supports pre-waiving.")
@CheckParameterOverride(name = "maxHitsPerFile", isVisible = false)
public class Check_SVTB_1_1_3 extends AbstractMaxHitsPerFileCheck {

    // Both measures use a strict greater-than, so with the default of 80 a line measuring exactly
    // 80 passes.
    @CheckParameter(name = "maxNofChars", type = CheckParameterType.INTEGER, required = CheckParameterRequired.OPTIONAL, defaultValue = "80", description = "Maximum number of characters per line.")
    protected int maxNofChars;

    @CheckParameter(name = "checkOnlyCommentLength",
                    type = CheckParameterType.BOOLEAN,
                    required = CheckParameterRequired.OPTIONAL,
                    defaultValue = "true",
                    description = "When true, only the length of the comment is checked. When false, the length of the entire line is checked.")
    private boolean checkOnlyCommentLength;

    public Check_SVTB_1_1_3(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        HashSet<ParserPath> inputFiles = project.getAllTopFiles();

        if (inputFiles == null || inputFiles.isEmpty()) {
            return;
        }

        for (ParserPath inputFile : inputFiles) {
            if (isExcluded(inputFile)) {
                continue;
            }

            checkTimeout();
            Set<Integer> matchedLines;

            if (checkOnlyCommentLength) {
                matchedLines = findLongBlockComments(inputFile, maxNofChars);
            } else {
                matchedLines = findLongCommentLines(inputFile, maxNofChars);
            }

            if (matchedLines == null || matchedLines.isEmpty()) {
                continue;
            }

            int index = 0;
            // index counts only accepted hits, is passed to isHitLimitExceeded before each add,
            // and ends the file's loop once isHitLimitReached is true.
            for (int matchedLine : matchedLines) {
                if (addHit(inputFile,
                                  matchedLine,
                                  onElement(),
                                  null,
                                  false,
                                  null,
                                  isHitLimitExceeded(index)) != null) {
                    index++;
                }

                if (isHitLimitReached(index)) {
                    break;
                }
            }
        }
    }

    // For each line with any multi-line comment token, the end is the last token's start column
    // plus its length and its trailing spaces and tabs. For example, a last token at column 70
    // with length 12 and 2 trailing spaces gives 84, which is over 80.
    private Set<Integer> findLongCommentLines(ParserPath inputFile, int maxNofChars) {
        if (inputFile == null) {
            return null;
        }

        Set<Integer> matchedLines = new LinkedHashSet<Integer>();

        // Get whitespace, comments and string literals tokens grouped by line
        Set<Entry<Integer, List<LiteralToken>>> whitespaceInfo = getWhitespaceParser()
                .getTokensByLine(inputFile)
                .entrySet();

        // Iterate each line
        for (Entry<Integer, List<LiteralToken>> entry : whitespaceInfo) {
            // line number
            Integer line = entry.getKey();
            // line content info
            List<LiteralToken> tokens = entry.getValue();
            boolean containsMultiLineComment = false;

            for (Iterator<LiteralToken> iterator = tokens.iterator(); iterator.hasNext();) {
                LiteralToken token = iterator.next();
                if (token.isMultiLineComment()) {
                    containsMultiLineComment = true;
                    break;
                }
            }

            if (!containsMultiLineComment) {
                continue;
            }

            LiteralToken lastToken = tokens.get(tokens.size() - 1);

            int offset = lastToken.getStartColumn() + lastToken.getLength() +
                         lastToken.getNofTrailingSpaces() + lastToken.getNofTrailingTabs();

            if (offset > maxNofChars) {
                matchedLines.add(line);
            }
        }

        return matchedLines;
    }

    // Groups each run of consecutive multi-line comment tokens on a line and measures it from the
    // first token's offset to the end of the last. The first run that is too long marks the line
    // and ends the scan of that line.
    private Set<Integer> findLongBlockComments(ParserPath inputFile, int maxNofChars) {
        if (inputFile == null) {
            return null;
        }

        Set<Integer> matchedLines = new LinkedHashSet<Integer>();

        // Get whitespace, comments and string literals tokens grouped by line
        Set<Entry<Integer, List<LiteralToken>>> whitespaceInfo = getWhitespaceParser()
                .getTokensByLine(inputFile)
                .entrySet();

        // Iterate each line
        for (Entry<Integer, List<LiteralToken>> entry : whitespaceInfo) {
            // line number
            Integer line = entry.getKey();
            // line content info
            List<LiteralToken> tokens = entry.getValue();
            // line character count (including whitespace at the end of the line)
            int nofCharsInLine = 0;
            // index is also advanced inside the loop to skip consecutive comment tokens
            for (int index = 0; index < tokens.size(); index++) {

                LiteralToken token = tokens.get(index);
                if (!token.isMultiLineComment()) {
                    continue;
                }
                LiteralToken start = token;
                LiteralToken end;

                // The loop moves index past the run, so it stops on the first token that is not a
                // comment, or on the list size. The outer for's own increment then steps over a
                // token already known not to be a multi-line comment.
                do {
                    end = token;

                    if (index + 1 < tokens.size()) {
                        token = tokens.get(index + 1);
                    }
                    index++;
                } while (index < tokens.size() && token.isMultiLineComment());

                // A run starting at offset 100 whose last token sits at offset 130 with length 10
                // measures 130 - 100 + 10 = 40.
                int offset = end.getOffset() - start.getOffset() + end.getLength();

                if (!start.getText()
                        .equals("/*")) {
                    offset += start.getNofSpaces() + start.getLineOffset();
                }

                if (!end.getText()
                        .equals("*/")) {
                    offset += end.getNofTrailingSpaces() + end.getNofTrailingTabs();
                }

                if (offset > maxNofChars) {
                    matchedLines.add(line);
                    break;
                }

                nofCharsInLine = 0;
            }
        }

        return matchedLines;
    }

    // Every hit shares this text, for example "Comment line has more than 80 characters!" with the
    // default limit.
    protected String onElement() {
        return new StringBuilder("Comment line has more than ").append(maxNofChars).append(" characters!")
                .toString();
    }

    /**
     * Checks if a file is excluded from the current check.
     *
     * @param file
     *            the file to be checked.
     * @return true if the file is excluded, false otherwise.
     */
    public boolean isExcluded(ParserPath file) {
        // A null file is treated as excluded, so runCheck skips it without asking the waivers.
        if (file == null) {
            return true;
        }

        return project.getProjectWaivers().isPathWaived(file, this);
    }
}
