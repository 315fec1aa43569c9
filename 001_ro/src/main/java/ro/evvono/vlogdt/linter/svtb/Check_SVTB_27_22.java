/*
 * Reports type and variable names, comments, file names, string literals, macro names and,
 * optionally, inactive-code text that match banned regex patterns or banned words listed in a
 * file. beforeExecute checks that at least one source is configured and loads the word file into
 * bannedWords. runCheck then runs the inherited scans in a fixed order. Each overridden per-item
 * check first delegates to the inherited pattern matching, but only when patterns exist, and then
 * looks up whole words, case-sensitively, in bannedWords. unregisterCache empties the word set, so
 * the words apply only after beforeExecute has loaded them again.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTUtilsCommon;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

@CheckVersion("21.1.10")
@CheckID("SVTB.27.22")
@CheckName("SVTB.27.22")
@CheckLabel(labels = {RuleLabel.NAME, RuleLabel.STYLING})
@CheckTitle("Do not use banned words")
@CheckDescription("This rule checks that the following: type names, variable names, comments, file names and string literals do not match the <bannedPatterns>.\n" +
        "\n" +
        "Examples for bannedPatterns='hit_.*':\n" +
        "\n" +
        "/* Variables for hit_message */ // not allowed\n" +
        "string hit_string; // not allowed\n" +
        "string message_hit; // allowed\n" +
        "\n" +
        "Check supports pre-waiving.")
public class Check_SVTB_27_22 extends AbstractBannedIdentifierCheck {

    // Splits on runs of non-word characters. Underscore and digits count as word characters, so
    // "hit_msg, x2" yields "hit_msg" and "x2". Leading punctuation yields an empty first token,
    // which can never match because the loader skips blank words.
    private static final Pattern nonWordPattern = Pattern.compile("\\W+");
    // \R matches any line-break sequence, including \r\n, so comment line numbering does not
    // depend on the file's line endings.
    private static final Pattern lineBreakPattern = Pattern.compile("\\R");

    // Used only through the inherited matching. Each override skips that matching when this set is
    // empty.
    @CheckParameter(defaultValue = "", description = "Comma separated list of banned patterns. " +
            "Either bannedPatternsList or bannedWordsFile must have a value set!",
            name = "bannedPatterns", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_REGEX)
    private HashSet<Pattern> bannedPatterns;

    // The path may contain system variables, which are resolved in beforeExecute before the file
    // is read.
    @CheckParameter(defaultValue = "", description = "Path to a file that contains banned words. The format expected in " +
            "the file is one word per line.\n" +
            "Either bannedPatternsList or bannedWordsFile must have a value set!",
            name = "bannedWordsFile", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.STRING)
    private String bannedWordsFile;

    // Gates the checkLiterals call in runCheck, which is the only place this flag is read.
    @CheckParameter(defaultValue = "false", description = "When true, check words matching <bannedPatterns> inside inactive code.",
            name = "checkInactiveCode", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
    private boolean checkInactiveCode;

    @CheckParameter(defaultValue = "false", description = "When true, skips checking any comments for banned words.",
            name = "skipComments", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
    private boolean skipComments;

    @CheckParameter(defaultValue = "false", description = "When true, skips checking any string literals.",
            name = "skipStringLiterals", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
    private boolean skipStringLiterals;

    // Filled in beforeExecute from bannedWordsFile and emptied in unregisterCache. While it is
    // empty, every override below falls back to pattern matching only.
    private HashSet<String> bannedWords = new HashSet<>();

    @Override
    public void onProjectLoaded(RfProject preProcessedProject) {
        preProcessedProject.lintTrackP2LInfo(136);
    }

    public Check_SVTB_27_22(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    // A configuration with neither patterns nor a word file is a config error. runCheck then
    // returns at once through hasConfigError.
    @Override
    protected void beforeExecute() {
        if (bannedPatterns.isEmpty() && bannedWordsFile.isEmpty()) {
            addConfigError("Neither 'bannedPatterns' nor 'bannedPatternsFile' has a value set.", true);
            return;
        }

        if (!bannedWordsFile.isEmpty()) {
            // With the RETURN_NULL policy, an unresolvable system variable yields null, so the
            // word file is not loaded and a config error is raised.
            String filePath = LintUtils.replaceSystemVariables(project.getProject(), bannedWordsFile, DVTUtilsCommon.ReplaceSysvarsPolicy.RETURN_NULL);
            if (filePath == null) {
                addConfigError("Rule parameter '" + bannedWordsFile + "' contains invalid system variable!", true);
            } else {
                loadBannedWords(filePath);
            }
        }
    }

    // Adds to the existing set rather than replacing it. Each line is trimmed, blank lines are
    // dropped and duplicates collapse, so the line "  foo  " becomes the word "foo". An unreadable
    // file raises a config error before any reader is opened.
    protected void loadBannedWords(String filePath) {
        File file = new File(filePath);
        if (!file.canRead()) {
            addConfigError("Can't read " + file.getPath(), true);
            return;
        }

        // Declared outside the try block so that the finally block can close it whatever path the
        // read took.
        BufferedReader br = null;

        try {
            br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                String word = line.trim();
                if (!word.isEmpty()) {
                    bannedWords.add(word);
                }
            }
        } catch (FileNotFoundException e) {
            addConfigError("Can't find " + file.getPath(), true);
            project.notifyCheckException(this, e);
            DVTLogger.INSTANCE.logError(e);
        } catch (IOException e) {
            addConfigError("I/O exception occured while reading " + file.getPath(), true);
            project.notifyCheckException(this, e);
            DVTLogger.INSTANCE.logError(e);
        } finally {
            // A failure on close is reported and logged but is not recorded as a config error.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    project.notifyCheckException(this, e);
                    DVTLogger.INSTANCE.logError(e);
                }
            }
        }
    }

    // Comments and string literals can be skipped by flag, and inactive-code literals are scanned
    // only on request. The false arguments are the allowPartialMatch values used for these scans.
    @Override
    public void runCheck() {
        if (hasConfigError()) {
            return;
        }

        checkNamedElements(bannedPatterns, false);

        if (!skipComments) {
            checkComments(bannedPatterns);
        }

        checkFileNames(bannedPatterns, false);

        if (!skipStringLiterals) {
            checkStringLiterals(bannedPatterns, false);
        }

        checkMacros(bannedPatterns, false);

        if (checkInactiveCode) {
            checkLiterals(bannedPatterns, false, null);
        }
    }

    @Override
    protected void checkMacro(VlogMacroInfo macro, HashSet<Pattern> bannedPatterns, boolean allowPartialMatch) {
        // The same guard opens every override: inherited pattern matching runs only with a
        // non-empty pattern set, so a configuration with words only does no regex work.
        if (bannedPatterns != null && !bannedPatterns.isEmpty()) {
            super.checkMacro(macro, bannedPatterns, allowPartialMatch);
        }

        if (bannedWords.isEmpty()) {
            return;
        }

        // The macro name must equal a banned word exactly. Any difference in case or a longer name
        // does not match.
        if (bannedWords.contains(macro.getName())) {
            addHit(macro.getMacroParserPath(), macro.getLine(),
                    "The macro name '" + macro.getName() + "' is a banned word!", null);
        }
    }

    @Override
    protected void checkLiteral(String literal, ParserPath path, int line, HashSet<Pattern> bannedPatterns, boolean allowPartialMatch) {
        if (bannedPatterns != null && !bannedPatterns.isEmpty()) {
            super.checkLiteral(literal, path, line, bannedPatterns, allowPartialMatch);
        }

        if (bannedWords.isEmpty()) {
            return;
        }

        // Each token that matches gives its own hit, so "foo bar foo" with the banned word foo
        // gives two hits, and each message quotes the whole literal.
        for (String word : nonWordPattern.split(literal)) {
            if (bannedWords.contains(word)) {
                addHit(path, line,
                        "Inactive code content '" + literal + "' is a banned word", null);
            }
        }
    }

    @Override
    protected void checkElementName(RfNamedElement namedElement, HashSet<Pattern> bannedPatterns, boolean allowPartialMatch) {
        if (bannedPatterns != null && !bannedPatterns.isEmpty()) {
            super.checkElementName(namedElement, bannedPatterns, allowPartialMatch);
        }

        if (bannedWords.isEmpty()) {
            return;
        }

        // The whole name is looked up without splitting, so hit_string matches only if
        // "hit_string" itself is a banned word.
        String name = namedElement.getName();
        if (bannedWords.contains(name)) {
            addHit(namedElement,
                    "The name of " + LintUtils.describeElementKind(namedElement) + " '" +
                            namedElement.getName() + "' is a banned word!");
        }
    }

    @Override
    protected void checkCommentText(ParserPath parserPath, String text, int startLine, HashSet<Pattern> bannedPatterns) {
        if (bannedPatterns != null && !bannedPatterns.isEmpty()) {
            super.checkCommentText(parserPath, text, startLine, bannedPatterns);
        }

        if (bannedWords.isEmpty()) {
            return;
        }

        int lineNo = startLine;
        for (String commentLine : lineBreakPattern.split(text)) {
            for (String word : nonWordPattern.split(commentLine)) {
                if (bannedWords.contains(word)) {
                    addHit(parserPath, lineNo, "Comment line \"" + commentLine.trim() +
                            "\" contains banned word '" + word + "'!", null);
                }
            }
            lineNo++;
        }
    }

    @Override
    protected void checkFileName(ParserPath path, String fileName, HashSet<Pattern> bannedPatterns, boolean allowPartialMatch) {
        if (bannedPatterns != null && !bannedPatterns.isEmpty()) {
            super.checkFileName(path, fileName, bannedPatterns, allowPartialMatch);
        }

        if (bannedWords.isEmpty()) {
            return;
        }

        String fileNameNoSuffix = fileName;
        int idx = fileName.lastIndexOf('.');
        if (idx != -1) {
            fileNameNoSuffix = fileName.substring(0, idx);
        }

        if (bannedWords.contains(fileNameNoSuffix)) {
            addHit(path, 0, "File " + fileName + " is a banned word!", null);
        }
    }

    @Override
    protected void checkStringLiteral(ParserPath path, String literal, HidOperator occurrence, HashSet<Pattern> bannedPatterns, boolean allowPartialMatch) {
        if (bannedPatterns != null && !bannedPatterns.isEmpty()) {
            super.checkStringLiteral(path, literal, occurrence, bannedPatterns, allowPartialMatch);
        }

        if (bannedWords.isEmpty()) {
            return;
        }

        // Tokens are split the same way as for inactive code, and the hit line comes from
        // occurrence.getOccurrence().
        for (String word : nonWordPattern.split(literal)) {
            if (bannedWords.contains(word)) {
                addHit(path, occurrence.getOccurrence(),
                        "String literal \"" + literal + "\" contains banned word '" + word + "'!", true);
            }
        }
    }

    // Clearing after the inherited cleanup means a later run reads only the words that
    // beforeExecute loads again, with no words left over from an earlier configuration.
    @Override
    public void unregisterCache() {
        super.unregisterCache();
        bannedWords.clear();
    }
}
