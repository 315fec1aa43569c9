/*
 * Loads reference headers and hands them to checkHeaders. Each entry of headerFilePaths is
 * resolved for system variables, read whole and split into lines. With patternMatch each line is
 * compiled as a regex; otherwise lines are lowercased, runs of inner whitespace are collapsed and
 * the ends trimmed. The headerValue parameter is handled the same way under the constant key
 * defaultPathKey, and that key is added to headerFilePaths while checkHeaders runs. A problem with
 * a source is reported as a hit and that source is dropped.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

/**
 * Abstract check header checker.
 *
 */
public abstract class AbstractHeaderCheck extends OVMComplianceCheck {
    /**
     * Parsed from a comma-separated string into a set; runCheck temporarily adds defaultPathKey to
     * it.
     */
    @CheckParameter(name = "headerFilePath", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING,
            defaultValue = "",
            description = "Comma separated list of full paths to files holding the header lines.")
    protected HashSet<String> headerFilePaths;

    @CheckParameter(name = "patternMatch", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN,
            defaultValue = "false",
            description = "If set, the lines in the reference header file are interpreted as patterns.")
    protected boolean patternMatch;

    @CheckParameter(name = "skipMismatchedLines", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN,
            defaultValue = "false",
            description = "If set, mismatched lines are skipped. This allows for file specific lines in the header, for example author, description etc. It may have a performance impact.")
    protected boolean skipMismatchedLines;

    @CheckParameter(name = "headerValue", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.STRING,
            defaultValue = "", description = "Every file must have a header matching the value of this parameter or the headers specified by <headerFilePath>.")
    protected String headerValue;

    /**
     * Map key for the headerValue entry, kept apart from real file paths.
     */
    protected static final String defaultPathKey = "default_path";
    /**
     * Matches spaces, tabs, vertical tabs and form feeds but not line breaks, so collapsing runs
     * of it keeps the line structure for the later split.
     */
    protected static final Pattern whitespacePattern = Pattern.compile("[ \\t\\x0B\\f]+");

    protected AbstractHeaderCheck(OVMProject ovmProject, OVMComplianceCategory category) {
        super(ovmProject, category);
    }

    /**
     * Reads the reference headers from the header files and from the <code>headerValue</code> parameter
     * and checks the file headers against them.
     */
    @Override
    public void runCheck() {
        try {
            // Both maps are keyed by file path or defaultPathKey: the first holds lines, and the
            // second holds compiled patterns and is filled only in pattern mode.
            Map <String, String[]> headersMap = new HashMap<>();
            Map <String, Pattern[]> reHeadersMap = new HashMap<>();

            // With neither a header value nor any file path there is nothing to compare against,
            // so the check does nothing.
            if (headerValue.isEmpty() && headerFilePaths.isEmpty()) {
                return;
            }

            // read and pre-process data for each header file
            for (String filePath : headerFilePaths) {
                // The RETURN_NULL policy yields null for an unresolvable variable; that file is
                // reported and skipped.
                String resolvedPath = LintUtils.replaceSystemVariables(project.getProject(), filePath,
                        DVTUtilsCommon.ReplaceSysvarsPolicy.RETURN_NULL);
                if (resolvedPath == null) {
                    addMacroHit((VlogMacroInfo) null, "Rule parameter '" + filePath + "' contains invalid system variable!");
                    continue;
                }

                File f = new File(resolvedPath);

                // A missing or unreadable file produces a hit and is skipped, and the rest of the
                // check goes on.
                if (f.canRead() == false) {
                    addMacroHit((VlogMacroInfo) null, "Failed reading header file '" + filePath + "'!");
                    continue;
                }

                byte[] contents = null;
                // The buffer is sized to the file length, so the whole file is expected in a
                // single read.
                contents = new byte[(int) f.length()];
                try (BufferedInputStream reader = new BufferedInputStream(new FileInputStream(f))) {
                    int bytesRead = reader.read(contents);
                    // A short read is reported and the file skipped; the continue still closes the
                    // stream through try-with-resources.
                    if (bytesRead != (int) f.length()) {
                        addMacroHit((VlogMacroInfo) null, "Failed reading header file '" + filePath + "'!");
                        continue;
                    }
                } catch (IOException e) {
                    project.notifyCheckException(this, e);
                    DVTLogger.INSTANCE.logError(e);
                }

                if (patternMatch) {
                    // In pattern mode lines keep their case and spacing, because each line is a
                    // regex.
                    String[] headerLines = DVTStringUtil.split2(DVTStringUtil.newlinePattern, new String(contents));
                    boolean error = false;
                    Pattern[] patterns = new Pattern[headerLines.length];
                    for (int i = 0; i < headerLines.length; i++) {
                        Pattern pat = null;
                        try {
                            pat = Pattern.compile(headerLines[i]);
                            patterns[i] = pat;
                        } catch (PatternSyntaxException e) {
                            addMacroHit((VlogMacroInfo) null,
                                    "Pattern line " + (i + 1) + " in the header file is invalid: " + e.getDescription());
                            error = true;
                        }
                    }

                    // One invalid pattern discards the whole file, so checkHeaders never receives
                    // a pattern array with null entries.
                    if (error) { // skip further header processing
                        continue;
                    } else {
                        headersMap.put(filePath, headerLines);
                        reHeadersMap.put(filePath, patterns);
                    }

                } else {
                    String[] headerLines = DVTStringUtil.split2(DVTStringUtil.newlinePattern,
                            DVTStringUtil.replaceAll2(whitespacePattern, (CharSequence) new String(contents).toLowerCase(), " "));

                    // trim whitespace at start and end of every line
                    for (int i = 0; i < headerLines.length; i++) {
                        headerLines[i] = headerLines[i].trim();
                    }

                    headersMap.put(filePath, headerLines);
                }
            }

            // Called once after all files are read, before the parameter value is processed.
            checkTimeout();
            // insert the specified header value if set; keep the map keys unique by using a constant for the key.
            // attention: after inserting a new entry, the proper key is also added to the headerFilePaths set
            if (!headerValue.isEmpty()) {
                // headerValue is overwritten with its unescaped form, so each backslash followed
                // by n in the parameter becomes a real line break.
                headerValue = unescapeNewlines(headerValue);
                if (patternMatch) {
                    String[] headerLines = DVTStringUtil.split2(DVTStringUtil.newlinePattern, headerValue);
                    boolean error = false;
                    Pattern[] patterns = new Pattern[headerLines.length];
                    for (int i = 0; i < headerLines.length; i++) {
                        Pattern pat = null;
                        try {
                            pat = Pattern.compile(headerLines[i]);
                            patterns[i] = pat;
                        } catch (PatternSyntaxException e) {
                            // Unlike the file case, an invalid pattern here is also passed to the
                            // project's exception notification.
                            project.notifyCheckException(this, e);
                            addMacroHit((VlogMacroInfo) null, "Pattern line " + (i + 1) + " in the headerValue parameter is invalid: "
                                    + e.getDescription());
                            error = true;
                        }
                    }

                    // If any pattern is invalid, no default entry is stored.
                    if (!error) {
                        headersMap.put(defaultPathKey, headerLines);
                        reHeadersMap.put(defaultPathKey, patterns);
                    }

                } else {
                    String[] headerLines = DVTStringUtil.split2(DVTStringUtil.newlinePattern,
                            DVTStringUtil.replaceAll2(whitespacePattern, (CharSequence) headerValue.toLowerCase(), " "));

                    // trim whitespace at start and end of every line
                    for (int i = 0; i < headerLines.length; i++) {
                        headerLines[i] = headerLines[i].trim();
                    }

                    headersMap.put(defaultPathKey, headerLines);
                }
                headerFilePaths.add(defaultPathKey); // add the key name for internal use by the checker rule
            }

            // attention: we can still have no entry in the headers map in case every header had a problem
            //  (e.g. if header file cannot be read, file doesn't exist, and so forth);
            // in this case, just leave the check and don't go further
            if (headersMap.isEmpty()) {
                return;
            }

            // checkHeaders may throw IOException, which the outer catch handles.
            checkHeaders(headersMap, reHeadersMap);

            // attention: whenever we add a key for further internal (rule use), we have to remove it after usage
            headerFilePaths.remove(defaultPathKey);
        } catch (IOException e) {
            // Errors from checkHeaders are reported to the project and logged, and are not
            // propagated.
            project.notifyCheckException(this, e);
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Replaces every two-character backslash-n sequence with a newline, searching from the start
     * each time; input without such a pair comes back unchanged.
     */
    private String unescapeNewlines(String rawValue) {
        StringBuilder sb = new StringBuilder(rawValue);
        int idx;
        while ((idx = sb.indexOf("\\n")) >= 0) {
            sb.replace(idx, idx + 2, "\n");
        }

        return sb.toString();
    }

    /**
     * Receives line arrays keyed by path, plus pattern arrays under the same keys when
     * patternMatch is set.
     */
    protected abstract void checkHeaders(Map<String, String[]> headersMap, Map<String, Pattern[]> reHeadersMap)
            throws IOException;

}
