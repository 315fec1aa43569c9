/*
 * Fills blame values from clearcase annotate output. process indexes the requested fields, then
 * runs processFile for each file in parallel. processFile starts cleartool annotate with a format
 * that wraps every source line in marker lines, then parses that output line by line.
 * getFormatTokens supplies the expected marker sequence, and skipLine jumps past the blocks of
 * lines that were not requested. Several threads pass results to the shared AnnotationResults at
 * once, and cancellation is checked only before each file starts.
 */
package ro.evvono.vlogdt.linter.annotations;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTUtilsCommon;

public enum AnnotationCcProcessor implements AnnotationLineProcessor {

    INSTANCE;

    private static final String startMarker = "START";
    private static final String codeMarker = "CODE";

    @Override
    public void process(List<Annotation> annotations, Map<String, List<Integer>> fileLines, AnnotationResults result, IProgressMonitor monitor) {
        try {
            int numFiles = fileLines.size();
            monitor.beginTask("Gathering clearcase annotate information...", numFiles);
            if (monitor.isCanceled())
                return;
            Map<AnnotationCcField, Set<Integer>> linesByField = new EnumMap<AnnotationCcField, Set<Integer>>(AnnotationCcField.class);
            Map<String, AnnotationCcField> fieldsByName = new HashMap<String, AnnotationCcField>();
            // linesByField maps each field to the value slots it fills. fieldsByName maps keys
            // such as full-username back to their field.
            indexAnnotations(annotations, linesByField, fieldsByName);
            String[] ccFormatTokens = getFormatTokens();
            // The counter is atomic because the parallel stream threads all increment it, so the
            // reported numbers can appear out of order.
            AtomicInteger fileCounter = new AtomicInteger(0);
            fileLines.entrySet().parallelStream().forEach(entry -> {
                if (monitor.isCanceled())
                    return;
                monitor.subTask("Running clearcase annotate (" + fileCounter.incrementAndGet() + '/' + numFiles + ") " + entry.getKey());
                processFile(entry.getKey(), entry.getValue(), linesByField, fieldsByName, ccFormatTokens, result);
                monitor.worked(1);
            });
        } finally {
            // This runs in finally, so the monitor is closed after a cancellation return too.
            monitor.done();
        }
    }

    /**
     * Each source line in the output becomes a block: START, COMMENT, the comment, USERNAME, the
     * user, FULL_USERNAME, the full name, DATE, the numeric date, CODE, and then whatever comes
     * before the next START. The doubled backslashes pass a literal backslash-n in the argument,
     * which cleartool turns into line breaks.
     */
    void processFile(String filename, List<Integer> lines, Map<AnnotationCcField, Set<Integer>> linesByField, Map<String, AnnotationCcField> fieldsByName,
            String[] ccFormatTokens, AnnotationResults result) {

        //@formatter:off
        String format = startMarker + "\\n"
                      + AnnotationCcField.COMMENT.name() + "\\n"
                      + "%c\\n"
                      + AnnotationCcField.USERNAME.name() + "\\n"
                      + "%u\\n"
                      + AnnotationCcField.FULL_USERNAME.name() + "\\n"
                      + "%Fu\\n"
                      + AnnotationCcField.DATE.name() + "\\n"
                      + "%Nd\\n"
                      + codeMarker + "\\n";
        //@formatter:on

        //@formatter:off
        List<String> cmd = new ArrayList<String>(Arrays.asList("cleartool",
                "annotate",
                "-nheader",
                "-force",
                "-fmt",
                format,
                "-out",
                "-",
                filename));
        //@formatter:on

        Process process = null;
        BufferedReader reader = null;
        try {

            // Parse failures throw IllegalArgumentException, which is caught below and logged at
            // debug level. A malformed file then simply stops adding blame after the lines it has
            // already added.
            process = DVTUtilsCommon.INSTANCE.startProcess(cmd, new File(filename).getParentFile());
            // ISO-8859-1 maps every byte to a character, so decoding cannot fail on any byte
            // sequence.
            reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.ISO_8859_1));
            // line counts the START markers seen so far, so it is the 1-based number of the source
            // line whose block is being read.
            int line = 0;
            String s = reader.readLine();
            while (s != null) {
                s = s.trim();
                // Every block must begin with START. A cleartool error line, or any other text,
                // aborts this file.
                if (!s.equals(startMarker)) {
                    if (s.startsWith("cleartool: Error:"))
                        throw new IllegalArgumentException("Annotation processor error!" + '\n' + "Command: " + String.join(" ", cmd) + '\n' + "Output: " + s);
                    else
                        throw new IllegalArgumentException(
                                "Annotation processor error! Couldn't process clearcase annotate output!" + '\n' + "Line = " + (line + 1) + '\n'
                                        + (new StringBuilder("Expected '").append(startMarker).append("' and got '").append(s).append("'!")) + '\n');
                }
                line++;
                // Only requested lines are parsed field by field. For any other line, skipLine
                // moves to the next START.
                if (lines.contains(line)) {

                    s = reader.readLine();
                    if (s == null)
                        break;
                    s = s.trim();

                    // There is one slot per result info. Slots for fields that no annotation asked
                    // for stay null.
                    String[] values = new String[result.getInfos().length];
                    String ccField = null;
                    String ccNextField;
                    AnnotationCcField field;
                    StringBuilder ccContent = new StringBuilder();

                    // The tokens run COMMENT, USERNAME, FULL_USERNAME, DATE, CODE, START. Each
                    // pass checks the current marker and collects lines up to the next marker, and
                    // the last pass collects the code text up to the next START.
                    for (int f = 0; f < ccFormatTokens.length - 1; f++) {

                        ccField = ccFormatTokens[f];
                        ccNextField = ccFormatTokens[f + 1];

                        if (s != null && !s.equals(ccField))
                            throw new IllegalArgumentException("Annotation processor error! Couldn't process clearcase annotate output!" + '\n' + "Line = "
                                    + line + '\n' + (new StringBuilder("Expected '").append(ccField).append("' and got '").append(s).append("'!")) + '\n');

                        ccContent.setLength(0);
                        s = reader.readLine();
                        // Content lines are appended with no separator, so a comment spread over
                        // the lines "ab" and "cd" becomes "abcd".
                        while (s != null && !s.trim().equals(ccNextField)) {
                            ccContent.append(s);
                            s = reader.readLine();
                        }

                        String content = ccContent.toString().trim();

                        // Markers are upper-case enum names. Lower-casing them and replacing '_'
                        // with '-' gives the toString key, for example FULL_USERNAME becomes
                        // full-username. CODE has no field, so its content is ignored.
                        field = fieldsByName.get(ccField.toLowerCase().replace('_', '-'));
                        if (field != null && content != null) {
                            String prettifiedValue = field.prettify(content);
                            for (Integer l : linesByField.get(field))
                                values[l] = prettifiedValue;
                        }
                    }

                    // After the field loop, s holds the next START line or null, and the outer
                    // loop checks it.
                    result.addBlame(filename, line, values);
                    // A null here means the output ended inside this block.
                    if (s == null)
                        break;

                } else
                    s = skipLine(reader);
            }
        } catch (IOException e) {
            DVTLogger.INSTANCE.logError(e);
        } catch (IllegalArgumentException e) {
            DVTLogger.INSTANCE.logDebug(e.getMessage());
        } finally {
            DVTUtilsCommon.INSTANCE.closeClosable(reader);
            // This also runs when parsing stopped early on an exception.
            DVTUtilsCommon.INSTANCE.killProcess(process);
        }
    }

    /**
     * Reads until a line that trims to START, or until the end of the stream, and returns that
     * line or null. The caller's loop then validates it.
     */
    public String skipLine(BufferedReader reader) throws IOException {
        String s;
        do {
            s = reader.readLine();
        } while (s != null && !s.trim().equals(startMarker));
        return s;
    }

    /**
     * Builds the expected marker order from values(), then appends CODE and START, which gives six
     * tokens for the four current fields. This order must match the -fmt string in processFile, so
     * reordering the enum breaks parsing.
     */
    private String[] getFormatTokens() {

        AnnotationCcField[] fields = AnnotationCcField.values();

        String[] tokens = new String[fields.length + 2];

        for (int i = 0; i < fields.length; i++)
            tokens[i] = fields[i].name();
        tokens[fields.length] = codeMarker;
        tokens[fields.length + 1] = startMarker;

        return tokens;
    }
}
