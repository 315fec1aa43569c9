/*
 * Reports lines whose leading spaces are not a multiple of an indentation width. That width is the
 * configured nofSpaces or, when nofSpaces is 0, the width of the first indented line found in each
 * file. runCheck asks onElement for a map from file to issues. onElement walks the top files that
 * are not waived and calls findIssues on the whitespace tokens of each line. It can then drop
 * issues on lines of vertically aligned argument, parameter or port lists found through
 * findScopeLines and findAlignedLines. Each issue left carries its message and becomes a hit with
 * autofix data, capped per file by the base class hit counters.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_1_1_2_0;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * <p align="justify">
 * <strong>ID:</strong> SVTB.1.1.2.0
 * </p>
 * <p align="justify">
 * <strong>Title:</strong> Use a specified number of spaces for indentation.
 * </p>
 * <p align="justify">
 * <strong>Description:</strong><br>
 * This rule checks that each line starts with a number of spaces multiple of 'nofSpaces'.
 * <br><br>
 * Examples for nofSpaces = 2:
 *
 * <br><br>
 * <code>boo(a, b, c); // allowed<br>
 * &nbsp; moo = {a, b, c}; // not allowed<br>
 * &nbsp;&nbsp; boo(a,b,c); // allowed<br>
 * &nbsp;&nbsp;&nbsp; moo = {a,b,c}; // not allowed
 * <br>&nbsp;&nbsp;&nbsp;&nbsp; string too = "1,885" // allowed</code>
 * <p align="justify">
 * Check supports pre-waiving.<br>
 * Check supports auto-correcting.
 * </p>
 * </p>
 */
@CheckVersion(value = "16.1.6")
@CheckID(value = "SVTB.1.1.2.0")
@CheckName(value = "SVTB.1.1.2.0")
@CheckLabel(labels = {RuleLabel.STYLING, RuleLabel.INDENTATION})
@CheckTitle("Use a specified number of spaces for indentation")
@CheckDescription("This rule checks that each line starts with a number of spaces multiple of 'nofSpaces'.\n"
        + "\n"
        + "Examples for nofSpaces = 2:\n"
        + "\n"
        + "boo(a, b, c); // allowed\n"
        + " moo = {a, b, c}; // not allowed\n"
        + "  boo(a,b,c); // allowed\n"
        + "   moo = {a,b,c}; // not allowed\n"
        + "    string too = \"1,885\" // allowed\n"
        + "\n"
        + "Check supports pre-waiving.\n"
        + "Check supports auto-correcting.")
@CheckAutofix(Autofix_SVTB_1_1_2_0.class)
@CheckParametersOverrides({@CheckParameterOverride(name = "maxHitsPerFile",
                                                   defaultValue = "1"),
                           @CheckParameterOverride(name = "skipSectionsWithFormatterDisabled",
                                                   isVisible = true)})
public class Check_SVTB_1_1_2_0 extends AbstractMaxHitsPerFileCheck {

    // {0} is filled with the width checked against and {1} with a suffix that every call here
    // passes as empty, so width 4 gives "Number of spaces used for indentation is not multiple of
    // 4!".
    private static final String MESSAGE_FORMAT = "Number of spaces used for indentation is not multiple of {0}!{1}";

    // When true, onElement appends a description of the enclosing scope to each issue message.
    @CheckParameter(name = "showScopeInfo",
                    type = CheckParameterType.BOOLEAN,
                    required = CheckParameterRequired.OPTIONAL,
                    defaultValue = "false",
                    description = "Show scope information, useful for waiving.")
    protected boolean showScopeInfo;

    // A value of 0 switches onElement to per-file detection; any other value is used directly as
    // the divisor in findIssues.
    @CheckParameter(name = "nofSpaces",
                    type = CheckParameterType.INTEGER,
                    required = CheckParameterRequired.OPTIONAL,
                    defaultValue = "4",
                    description = "The number of spaces used for indentation. When set to 0 the value is automatically set for each file based on the first "
                            + "indentation detected in that file.")
    protected int nofSpaces;

    // Prefixes are compared with the trimmed line text, so the leading spaces being checked do not
    // affect the match.
    @CheckParameter(name = "skipLinesWithPrefix",
                    type = CheckParameterType.CSL_STRING,
                    required = CheckParameterRequired.OPTIONAL,
                    defaultValue = "",
                    description = "Comma separated list of prefixes. If a line begins with such a prefix its indentation will not be checked.")
    protected Set<String> skipLinesWithPrefix;

    // The previous line is the nearest earlier line that is not blank after trimming, so blank
    // lines between the two do not break the skip.
    @CheckParameter(name = "skipLinesWithPreviousLineSuffix",
                    type = CheckParameterType.CSL_STRING,
                    required = CheckParameterRequired.OPTIONAL,
                    defaultValue = "",
                    description = "Comma separated list of suffixes. If a line ends with such a suffix the indentation of the next line with " +
                            "code will not be checked.")
    protected Set<String> skipLinesWithPreviousLineSuffix;

    // Only the first token of a line is tested for being a comment.
    @CheckParameter(name = "skipComments",
                    type = CheckParameterType.BOOLEAN,
                    required = CheckParameterRequired.OPTIONAL,
                    defaultValue = "true",
                    description = "Block comments or single line comments will be skipped.")
    protected boolean skipComments;

    // When true, issues on lines of aligned lists found by findScopeLines are removed before hits
    // are added.
    @CheckParameter(name = "skipVerticallyAlignedLines",
                    type = CheckParameterType.BOOLEAN,
                    required = CheckParameterRequired.OPTIONAL,
                    defaultValue = "false",
                    description = "Skip lines that contain vertically alligned lines.")
    protected boolean skipVerticallyAlignedLines;

    public Check_SVTB_1_1_2_0(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    // Hits are added per file in the order of its issue list. index counts only hits that addHit
    // accepted (non-null), is passed to isHitLimitExceeded before each add and is tested with
    // isHitLimitReached after, so a file stops once the limit is reached; maxHitsPerFile defaults
    // to 1 for this check.
    @Override
    public void runCheck() {
        Map<ParserPath, List<IndentationIssue>> result = onElement();

        if (result == null || result.isEmpty()) {
            return;
        }

        for (ParserPath path : result.keySet()) {
            int index = 0;
            for (IndentationIssue issue : result.get(path)) {
                // The whole issue is handed to the autofix as its additional info.
                VerissimoAutofixAdditionalInfo additionalInfo = new VerissimoAutofixAdditionalInfo(issue);

                if (addHit(path, issue.getLine(), buildMessage(issue), null, false,
                                  additionalInfo, isHitLimitExceeded(index)) != null) {
                    index++;
                }

                if (isHitLimitReached(index)) {
                    break;
                }
            }
        }
    }

    // onElement sets a message on every issue it returns, so the fallback is only for a null issue
    // and uses the configured nofSpaces, which is 0 in detection mode.
    protected String buildMessage(IndentationIssue issue) {
        if (issue != null) {
            return issue.getMessage();
        }
        return MessageFormat.format(MESSAGE_FORMAT, nofSpaces, "");
    }

    // Holds the offset and line of one argument, parameter or port: findAlignedLines uses the
    // offset to find the start column and reports the line.
    private static class Pair {
        int offset;
        int line;

        public Pair(int offset, int line) {
            this.offset = offset;
            this.line = line;
        }

        public int getOffset() {
            return offset;
        }

        public int getLine() {
            return line;
        }
    }

    // column holds the offset of the line's leading whitespace token, as given by findIssues, and
    // onElement passes it on as a file position to findScopeLines and describeScopeAt. multiple is
    // the width and spaces is the count found, so a line with 3 spaces under width 4 gives
    // multiple 4 and spaces 3. message stays null until onElement sets it.
    public static class IndentationIssue {
        int column;
        int line;
        int multiple;
        int spaces;
        String message;

        public IndentationIssue(int line, int column, int multiple, int spaces) {
            this.line = line;
            this.column = column;
            this.multiple = multiple;
            this.spaces = spaces;
        }

        public int getColumn() {
            return column;
        }

        public int getLine() {
            return line;
        }

        public int getMultiple() {
            return multiple;
        }

        public int getSpaces() {
            return spaces;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    // Finds the scope at the given position and returns the lines of its vertically aligned lists,
    // or null if there is nothing to add. That scope must be a function, module, interface or
    // class not yet handled. toSkip belongs to one file's pass in onElement, and a scope's start
    // offset is added to it once the scope has been examined. Later issues inside the same scope
    // therefore return null at once, and the caller already holds that scope's lines.
    private List<Integer> findScopeLines(ParserPath fileToCheck, int lineNo, List<Integer> toSkip) {

        RfFileDef rfFileDef = project.getRfProject().getFileDefUsingParserPath(fileToCheck);

        if (rfFileDef == null) {
            return null;
        }

        RfDefElement scope = rfFileDef.getScope(lineNo, true);

        if (scope == null || toSkip.contains(scope.getStartOffset())) {
            return null;
        }

        RfNamedElement namedElement = scope.getNamedElement();

        // Only these four kinds of named element have lists examined; any other scope yields
        // nothing to skip.
        if (!(namedElement instanceof RfFunction) && !(namedElement instanceof RfModule) && !(namedElement instanceof RfInterface) && !(namedElement
                instanceof RfClass)) {
            return null;
        }

        List<Integer> linesWithVerticallyAlignedAssignations = new ArrayList<Integer>();

        if (namedElement instanceof RfFunction) {
            // 2 is the prefix-match flag (DVTStringUtil.flagPrefix): the empty prefix gives every
            // argument.
            List<RfField> args = namedElement.getArgumentsWithPrefix("", 2);

            // Fewer than two arguments cannot form an aligned column, and findAlignedLines needs
            // at least two positions anyway.
            if (args.size() < 2) {
                return null;
            }

            // only check ANSI functions
            if (!(scope instanceof RfFunctionDef) || !((RfFunctionDef) scope).isANSIStyle()) {
                return null;
            }

            // Extern arguments have separate declaration and implementation elements, and each
            // group is tested for alignment on its own, so one can count as aligned even if the
            // other is not.
            if (namedElement.isExtern()) {
                // if we reached this extern function from a previous check, skip
                if (toSkip.contains(namedElement.getOffset())) {
                    return null;
                }
                // Index 0 collects declaration positions and index 1 implementation positions; an
                // argument lacking either element is left out of that group only.
                List<List<Pair>> declAndImpl = new ArrayList<List<Pair>>();
                declAndImpl.add(new ArrayList<Pair>());
                declAndImpl.add(new ArrayList<Pair>());

                for (RfField arg : args) {
                    RfDefElement decl = arg.getDeclaration();
                    if (decl != null) {
                        declAndImpl.get(0)
                        .add(new Pair(decl.getStartOffset(), decl.getStartLine()));
                    }

                    RfDefElement def = arg.getImplementation();
                    if (def != null) {
                        declAndImpl.get(1)
                        .add(new Pair(def.getStartOffset(), def.getStartLine()));
                    }
                }
                linesWithVerticallyAlignedAssignations.addAll(findAlignedLines(fileToCheck, declAndImpl.get(0)));
                linesWithVerticallyAlignedAssignations.addAll(findAlignedLines(fileToCheck, declAndImpl.get(1)));
            } else {
                // Non-extern functions test their argument positions directly as one list.
                linesWithVerticallyAlignedAssignations.addAll(findAlignedLines(fileToCheck, args.stream().map(arg -> new Pair(arg.getOffset(), arg
                        .getLine()))
                                                                                        .collect(Collectors.toList())));
            }
        }

        // module, class, interface
        if (namedElement instanceof RfClass || namedElement instanceof RfModule || namedElement instanceof RfInterface) {
            // Only local parameters for which isInParameterPortList is true are tested, as one
            // list.
            linesWithVerticallyAlignedAssignations.addAll(findAlignedLines(fileToCheck, namedElement.getLocalParameters()
                    .stream()
                    .filter(RfField::isInParameterPortList)
                    .map(param -> new Pair(param.getOffset(), param.getLine()))
                    .collect(Collectors.toList())));
        }

        // module, interface ports
        if (namedElement instanceof RfModule || namedElement instanceof RfInterface) {
            // The ports returned for an empty prefix are tested as a separate list from the
            // parameters.
            linesWithVerticallyAlignedAssignations.addAll(findAlignedLines(fileToCheck, namedElement.getPortsWithPrefix("", 0)
                    .stream()
                    .map(port -> new Pair(port.getOffset(), port.getLine()))
                    .collect(Collectors.toList())));
        }

        // A scope is recorded only after it has been fully examined; scopes rejected by an earlier
        // return are looked up again for each later issue.
        toSkip.add(scope.getStartOffset());
        return linesWithVerticallyAlignedAssignations;
    }

    private List<Integer> findAlignedLines(ParserPath fileToCheck, List<Pair> pairList) {
        if (pairList.size() >= 2 && pairList.get(0).getLine() != pairList.get(1).getLine()) {
            Set<Integer> alignedVertically = new HashSet<Integer>();
            for (Pair pair : pairList) {
                alignedVertically.add(getWhitespaceParser().getTokenAt(pair.getOffset(), fileToCheck).getStartColumn());
            }

            // if it is vertically alligned
            if (alignedVertically.size() == 1) {
                // we add all those lines to the result list
                return pairList.stream()
                        .map(pair -> pair.getLine())
                        .collect(Collectors.toList());
            }
        }
        return new ArrayList<Integer>();
    }

    // Walks the whitespace parser's tokens line by line and records an issue for each line whose
    // leading whitespace token, at line offset 0, has a space count that is not a multiple of
    // nofSpaces, unless a skip rule applies. Returns null only for a null file, otherwise a list
    // that may be empty. onElement never passes 0 for nofSpaces here.
    public List<IndentationIssue> findIssues(ParserPath inputFile,
                                             int nofSpaces,
                                             Set<String> skipWithPrefixes,
                                             Set<String> skipWithSuffixes,
                                             boolean skipWithComments) {
        if (inputFile == null) {
            return null;
        }
        List<String> fileLines = null;

        // The raw file is read only when prefixes or suffixes are given; without them fileLines
        // stays null and both text-based skips are bypassed.
        if ((skipWithPrefixes != null && !skipWithPrefixes.isEmpty()) || (skipWithSuffixes != null && !skipWithSuffixes.isEmpty())) {
            File file = new File(inputFile.path);
            // The split limit of -1 keeps trailing empty lines, so index line - 1 of fileLines
            // matches the 1-based line numbers of the token map.
            String[] linesArray = DVTFileUtils.getInstance()
                    .readFile(file)
                    .split(getWhitespaceParser().getLineSeparator(inputFile), -1);

            fileLines = Arrays.asList(linesArray).stream()
                    .map(String::trim)
                    .collect(Collectors.toList());

        }

        List<IndentationIssue> indentationIssueList = new LinkedList<IndentationIssue>();

        Set<Entry<Integer, List<LiteralToken>>> whitespaceInfo = getWhitespaceParser().getTokensByLine(inputFile)
                .entrySet();

        for (Entry<Integer, List<LiteralToken>> entry : whitespaceInfo) {
            // line number
            Integer line = entry.getKey();
            // line content info
            List<LiteralToken> tokens = entry.getValue();

            if (tokens == null || tokens.isEmpty()) {
                continue;
            }

            LiteralToken firstToken = tokens.get(0);

            // if first token is not whitespace continue with next line
            // also continue if first token is not at offset zero
            if (!firstToken.isWhitespace() || firstToken.getLineOffset() != 0) {
                continue;
            }

            // skip comments
            if (skipWithComments) {
                if (firstToken.isComment()) {
                    continue;
                }
            }

            if (fileLines != null && skipWithPrefixes != null && !skipWithPrefixes.isEmpty()) {
                // skip lines that begin with any of the given prefixes
                String thisLine = fileLines.get(line - 1);

                // Because the line was trimmed, a prefix such as "`" skips "    `define X"
                // whatever its indentation.
                if (skipWithPrefixes.stream().anyMatch(prefix -> thisLine.startsWith(prefix))) {
                    continue;
                }
            }

            if (fileLines != null && skipWithSuffixes != null && !skipWithSuffixes.isEmpty() && line > 1) {
                // skip lines that have a preceding line with any of the given suffixes
                String previousLine = null;
                int offset = 1;
                // find the previous line with code
                while (line - offset > 0) {
                    previousLine = fileLines.get(line - 1 - offset);
                    if (!previousLine.isEmpty()) {
                        break;
                    }
                    offset++;
                }

                if (previousLine != null && skipWithSuffixes.stream().anyMatch(previousLine::endsWith)) {
                    continue;
                }
            }

            int numberOfSpaces = firstToken.getNofSpaces();

            // if number of spaces is not a multiple of nofSpaces report a problem
            if (numberOfSpaces % nofSpaces != 0) {
                // With nofSpaces 4, a count of 6 gives 6 % 4 = 2 and records the issue (line,
                // offset, 4, 6), while a count of 8 gives 0 and passes.
                indentationIssueList.add(new IndentationIssue(line, firstToken.getOffset(), nofSpaces, numberOfSpaces));
            }
        }

        return indentationIssueList;
    }


    // Builds the map from file to issues for runCheck, returning null when the project has no top
    // files. The two branches differ in the width they use, detected per file or configured, and
    // in detection mode files whose first indentation is 0 or 1 get no entry at all, since every
    // count is a multiple of 1. Waived files are skipped, and checkTimeout runs once for each file
    // that is processed.
    protected Map<ParserPath, List<IndentationIssue>> onElement() {
        HashSet<ParserPath> inputFiles = this.project.getAllTopFiles();

        if (inputFiles == null || inputFiles.isEmpty()) {
            return null;
        }

        Map<ParserPath, List<IndentationIssue>> result = new HashMap<ParserPath, List<IndentationIssue>>();

        // indentation detected per file
        if (nofSpaces == 0) {
            for (ParserPath path : inputFiles) {

                if (this.project.getProjectWaivers().isPathWaived(path, this)) {
                    continue;
                }

                checkTimeout();

                int detectedIndentation = this.detectIndentation(path);

                if (detectedIndentation == 0 || detectedIndentation == 1) {
                    continue;
                }

                List<IndentationIssue> indentationIssueList = this
                        .findIssues(path, detectedIndentation, skipLinesWithPrefix, this.skipLinesWithPreviousLineSuffix, this.skipComments);

                if (indentationIssueList == null) {
                    continue;
                }

                // Issues on aligned lines are gathered and removed after the loop, because
                // removing them from the LinkedList while iterating over it would throw
                // ConcurrentModificationException.
                List<IndentationIssue> toRemove = new ArrayList<IndentationIssue>();
                List<Integer> linesWithVerticallyAlignedAssignations = new ArrayList<Integer>();
                List<Integer> toSkip = new ArrayList<Integer>();
                for (IndentationIssue issue : indentationIssueList) {
                    // The aligned lines build up across the file's issues, so a list found through
                    // one issue also filters every later issue on those lines. The lookup runs
                    // before the contains test, so the issue that reveals a scope is filtered too.
                    if (skipVerticallyAlignedLines) {
                        // find scope whose arguments are vertically alligned
                        List<Integer> currentLinesToSkip = this.findScopeLines(path, issue.getColumn(), toSkip);

                        if (currentLinesToSkip != null) {
                            linesWithVerticallyAlignedAssignations.addAll(currentLinesToSkip);
                        }
                    }

                    if (!linesWithVerticallyAlignedAssignations.contains(issue.getLine())) {
                        // The message names the detected width, so a detected width of 2 gives
                        // "...not multiple of 2!".
                        issue.setMessage(MessageFormat.format(MESSAGE_FORMAT, detectedIndentation, ""));
                    } else {
                        toRemove.add(issue);
                    }
                }

                indentationIssueList.removeAll(toRemove);

                result.put(path, indentationIssueList);
            }
        }
        else {
            for (ParserPath path : inputFiles) {

                if (this.project.getProjectWaivers().isPathWaived(path, this)) {
                    continue;
                }
                checkTimeout();

                List<IndentationIssue> indentationIssueList = this
                        .findIssues(path, nofSpaces, skipLinesWithPrefix, this.skipLinesWithPreviousLineSuffix, this.skipComments);

                if (indentationIssueList == null) {
                    continue;
                }

                List<IndentationIssue> toRemove = new ArrayList<IndentationIssue>();
                List<Integer> linesWithVerticallyAlignedAssignations = new ArrayList<Integer>();
                List<Integer> toSkip = new ArrayList<Integer>();

                List<IndentationIssue> errors = new ArrayList<IndentationIssue>();

                for (IndentationIssue issue : indentationIssueList) {
                    if (skipVerticallyAlignedLines) {
                        // find scope whose arguments are vertically alligned
                        List<Integer> currentLinesToSkip = this.findScopeLines(path, issue.getColumn(), toSkip);

                        if (currentLinesToSkip != null) {
                            linesWithVerticallyAlignedAssignations.addAll(currentLinesToSkip);
                        }
                    }

                    if (!linesWithVerticallyAlignedAssignations.contains(issue.getLine())) {
                        issue.setMessage(MessageFormat.format(MESSAGE_FORMAT, nofSpaces, ""));
                        errors.add(issue);
                    } else {
                        toRemove.add(issue);
                    }
                }

                indentationIssueList.removeAll(toRemove);

                result.put(path, indentationIssueList);
            }
        }

        // Without scope info the map is returned as is, including files whose issue lists are
        // empty.
        if (!showScopeInfo) {
            return result;
        }

        // Files that the reflection project has no file definition for, and files without issues,
        // are left out of the new map, so they produce no hits in this mode.
        Map<ParserPath, List<IndentationIssue>> newResult = new HashMap<ParserPath, List<IndentationIssue>>();

        for (ParserPath path : result.keySet()) {
            if (this.project.getRfProject().getFileDefUsingParserPath(path) == null) {
                continue;
            }
            List<IndentationIssue> indentationIssueList = result.get(path);

            if (indentationIssueList == null || indentationIssueList.isEmpty()) {
                continue;
            }

            List<IndentationIssue> updated = new ArrayList<IndentationIssue>();

            for (IndentationIssue issue : indentationIssueList) {
                // Builds a message such as "Number of spaces used for indentation is not multiple
                // of 4! Scope: [...]", with the scope looked up at the issue's stored offset.
                issue.setMessage(issue.getMessage() + " Scope: [" + LintUtils.describeScopeAt(this.project.getRfProject(), path, issue.getColumn()) + "]");
                updated.add(issue);
            }
            newResult.put(path, updated);
        }

        return newResult;
    }

    /**
     * Detects file indentation; looks for the first indented line in the file and returns its indentation.
     *
     * @param path
     *            Path of the file.
     *
     * @return The file indentation, or zero if there isn't indentation in the file.
     */
    private int detectIndentation(ParserPath path) {
        if (path == null) {
            return 0;
        }

        // iterate each token, find first token which is whitespace and at offset zero
        for (LiteralToken token = getWhitespaceParser().getTokenAt(0, path); token != null; token = getWhitespaceParser()
                .getNextToken(token, path)) {
            // The walk runs in token order, so the first whitespace token at line offset 0 with a
            // nonzero count fixes the width. A file whose first indented line has 3 spaces gets
            // width 3, and every multiple of 3 then passes.
            if (token.isWhitespace() && token.getLineOffset() == 0 && token.getNofSpaces() != 0) {
                return token.getNofSpaces();
            }
        }

        return 0;
    }
}
