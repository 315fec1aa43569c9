/*
 * Fills blame values from git blame --incremental output. process first reads the git version and
 * gives up if it is unknown, then indexes the requested fields and runs blameFile for each file in
 * parallel. blameFile builds the command, optionally limited to line ranges, and splits the output
 * into whitespace-separated words. It walks commit blocks: a hash line opens a block, key lines
 * set field values, and the filename line closes the block and records its values for the block's
 * line range. The helper readers consume the rest of each line, so the main loop always starts at
 * a line's first word.
 */
package ro.evvono.vlogdt.linter.annotations;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.osgi.framework.Version;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * This class starts up a git blame process and reads its output.
 * 
 */
public enum AnnotationGitProcessor implements AnnotationLineProcessor {

    INSTANCE;

    private static final String VERSION_PREFIX = "git version ";
    /**
     * Git versions at or above this one get -L line ranges; older versions blame the whole file.
     */
    private static final Version MIN_VERSION = new Version(1, 8, 5);

    /**
     * Commit header lines begin with a 40-character lowercase hex hash; the code checks both the
     * length and this pattern.
     */
    private static final Pattern SHA1_PATTERN = Pattern.compile("[0-9a-f]+");
    /**
     * Takes up to three dot-separated number groups, so anything after the version number is
     * dropped.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("\\d+(\\.\\d+){0,2}");

    @Override
    public void process(List<Annotation> annotations, Map<String, List<Integer>> fileLines, AnnotationResults result, IProgressMonitor monitor) {
        try {
            int numFiles = fileLines.size();
            monitor.beginTask("Gathering git blame information...", numFiles);
            // readGitVersion has already logged an unknown version, so no file is blamed.
            Version version = readGitVersion();
            if (version == null)
                return;
            if (monitor.isCanceled())
                return;
            Map<AnnotationGitField, Set<Integer>> linesByField = new EnumMap<AnnotationGitField, Set<Integer>>(AnnotationGitField.class);
            Map<String, AnnotationGitField> fieldsByName = new HashMap<String, AnnotationGitField>();
            indexAnnotations(annotations, linesByField, fieldsByName);
            // This is true when version is at least MIN_VERSION, since compareTo is called on
            // MIN_VERSION.
            boolean incremental = MIN_VERSION.compareTo(version) <= 0;
            AtomicInteger fileCounter = new AtomicInteger(0);
            // addBlame is called from these parallel threads at the same time. Cancellation is
            // checked only before each file starts.
            fileLines.entrySet().parallelStream().forEach(entry -> {
                if (monitor.isCanceled())
                    return;
                monitor.subTask("Running git blame (" + fileCounter.incrementAndGet() + '/' + numFiles + ") " + entry.getKey());
                blameFile(entry.getKey(), entry.getValue(), incremental, linesByField, fieldsByName, result);
                monitor.worked(1);
            });
        } finally {
            monitor.done();
        }
    }

    /**
     * When incremental is set, lines must be non-empty, because the first element is read
     * directly.
     */
    private void blameFile(String filename, List<Integer> lines, boolean incremental, Map<AnnotationGitField, Set<Integer>> linesByField,
            Map<String, AnnotationGitField> fieldsByName, AnnotationResults result) {
        //@formatter:off
        List<String> cmd = new ArrayList<String>();
        cmd.add("git");            
        cmd.add("blame");
        cmd.add("--incremental");
        // @formatter:on
        if (incremental) {
            int n1 = lines.get(0);
            int n2 = lines.get(0);
            // Merges runs of consecutive numbers, in list order, into one "-L start,end" argument.
            // Tracing 3, 4, 5, 9: 4 and 5 extend the run to 3..5; 9 is last, so -L 3,5 is added
            // and a 9..9 run starts, which the add after the loop emits. The last element always
            // closes the current run, so 3, 4 gives -L 3,3 and -L 4,4.
            for (int i = 1; i < lines.size(); i++) {
                int n = lines.get(i);
                if (n - n2 <= 1 && i != lines.size() - 1)
                    n2 = n;
                else {
                    cmd.add("-L " + n1 + "," + n2);
                    n2 = n;
                    n1 = n;
                }
            }
            cmd.add("-L " + n1 + "," + n2);
        }
        cmd.add(filename);

        Process process = null;
        BufferedReader reader = null;
        try {
            process = DVTUtilsCommon.INSTANCE.startProcess(cmd, new File(filename).getParentFile());
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            // Characters 0 through space separate words and every other character up to 255 is a
            // word character. Line ends are reported, so each word comes back as one TT_WORD and
            // each line end as one TT_EOL.
            StreamTokenizer st = new StreamTokenizer(reader);
            st.resetSyntax();
            st.wordChars(0, 255);
            st.whitespaceChars(0, ' ');
            st.eolIsSignificant(true);
            int nt = st.nextToken();

            // values carries the current commit's fields from line to line; it is restored from
            // the cache or cloned per commit, as below.
            String[] values = new String[result.getInfos().length];
            AnnotationGitField field;
            int[] lineInfo = null;
            // In incremental output a commit's key lines appear only the first time that commit is
            // seen. The values for each hash are therefore cached and restored when the hash
            // appears again.
            Map<String, String[]> valuesBySha = new HashMap<String, String[]>();
            String sha1 = null;

            while (nt != StreamTokenizer.TT_EOF) {
                switch (nt) {
                case StreamTokenizer.TT_WORD:
                    // Only a line's first word reaches this check, because the helpers consume the
                    // rest of the line. A git error aborts this file and is logged at debug level.
                    if (st.sval.startsWith("fatal:") || st.sval.startsWith("error:"))
                        throw new IllegalArgumentException(new StringBuilder(128).append("Annotation processor error!").append('\n').append("Command: ")
                                .append(String.join(" ", cmd)).append('\n').append("Output: ").append(st.sval).append(' ').append(readRestOfLine(st)).toString());

                    // Keys such as author-mail match a field's toString. The rest of the line is
                    // prettified and written to every slot that asked for that field.
                    if ((field = fieldsByName.get(st.sval)) != null) {
                        String prettyVal = field.prettify(readRestOfLine(st));
                        for (Integer l : linesByField.get(field))
                            values[l] = prettyVal;
                    } else if (st.sval.equals("filename")) {
                        // filename closes a commit block: the values are snapshotted for this hash
                        // and recorded for every line in the block's range.
                        skipToEndOfLine(st);
                        if (sha1 != null)
                            valuesBySha.put(sha1, values.clone());
                        if (lineInfo != null) {
                            for (int l = lineInfo[0]; l < lineInfo[0] + lineInfo[1]; l++)
                                result.addBlame(filename, l, values);
                            lineInfo = null;
                        }
                    } else if (st.sval.length() == 40 && SHA1_PATTERN.matcher(st.sval).matches()) {
                        String[] known = valuesBySha.get(st.sval);
                        // Restores the fields from an earlier block of this commit.
                        if (known != null)
                            values = known.clone();
                        sha1 = st.sval;
                        Set<Integer> aux = linesByField.get(AnnotationGitField.SHA1);
                        if (aux != null)
                            for (Integer l : aux)
                                values[l] = st.sval;
                        // Consumes the rest of the header line. The result is null when the line
                        // lacks two trailing numbers, and then the filename line records nothing.
                        lineInfo = readLineRange(st);
                    } else
                        skipToEndOfLine(st);
                    break;
                case StreamTokenizer.TT_EOL:
                    break;
                }
                nt = st.nextToken();
            }
        } catch (IOException e) {
            DVTLogger.INSTANCE.logError(e);
        } catch (IllegalArgumentException e) {
            DVTLogger.INSTANCE.logDebug(e.getMessage());
        } finally {
            DVTUtilsCommon.INSTANCE.closeClosable(reader);
            DVTUtilsCommon.INSTANCE.killProcess(process);
        }
    }

    /**
     * Shifts each word into a two-slot window so that the last two words remain; for the remainder
     * "10 40 3" that is 40 and 3. With fewer than two words a slot stays null, and parseInt of
     * null throws NumberFormatException, so the method returns null.
     */
    private int[] readLineRange(StreamTokenizer st) throws IOException {
        String[] sVals = new String[2];
        int nt = st.nextToken();
        while (nt != StreamTokenizer.TT_EOF && nt != StreamTokenizer.TT_EOL) {
            if (nt == StreamTokenizer.TT_WORD) {
                sVals[0] = sVals[1];
                sVals[1] = st.sval;
            }
            nt = st.nextToken();
        }
        try {
            return new int[] { Integer.parseInt(sVals[0]), Integer.parseInt(sVals[1]) };
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Joins the remaining words of the line with single spaces and consumes the line end, so runs
     * of spaces or tabs collapse to one space.
     */
    private String readRestOfLine(StreamTokenizer st) throws IOException {
        StringBuilder r = new StringBuilder(64);
        int nt = st.nextToken();
        while (nt != StreamTokenizer.TT_EOF && nt != StreamTokenizer.TT_EOL) {
            if (nt == StreamTokenizer.TT_WORD)
                r.append(st.sval).append(' ');
            nt = st.nextToken();
        }
        if (r.length() > 0 && r.charAt(r.length() - 1) == ' ')
            r.deleteCharAt(r.length() - 1);
        return r.toString();
    }

    /**
     * Reads the git version.
     * 
     * @return the git version or {@code null} if version is unknown
     */
    private Version readGitVersion() {
        Process process = null;
        BufferedReader reader = null;
        Version version = null;
        try {
            process = DVTUtilsCommon.INSTANCE.startProcess(Arrays.asList("git", "--version"), null);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // The whole output is joined into one string so that an unexpected reply can be logged
            // in full.
            String output = reader.lines().collect(Collectors.joining("\n"));
            if (output.startsWith(VERSION_PREFIX)) {
                try {
                    // lookingAt anchors at the start without requiring the rest to match, so
                    // "2.30.1 (extra)" gives 2.30.1.
                    java.util.regex.Matcher m = VERSION_PATTERN.matcher(output.substring(VERSION_PREFIX.length()));
                    if (m.lookingAt())
                        version = new Version(m.group());
                } catch (IllegalArgumentException e) {
                    // Version rejects malformed text with IllegalArgumentException, and version
                    // then stays null.
                    version = null;
                }
            }
            // This is thrown only to reach the shared logging below; the method still returns
            // null.
            if (version == null)
                throw new IllegalArgumentException(new StringBuilder(128).append("Unknown git version!").append('\n').append("Output: ").append(output)
                        .toString());
        } catch (IOException | IllegalArgumentException e) {
            DVTLogger.INSTANCE.logError(e);
        } finally {
            DVTUtilsCommon.INSTANCE.closeClosable(reader);
            DVTUtilsCommon.INSTANCE.killProcess(process);
        }
        return version;
    }

    /**
     * Runs git show -s with the %cD committer date format and returns the first output line. It
     * returns null when there is no output, and an empty string after a caught error.
     */
    public String getCommiterDate() {

        //@formatter:off
        List<String> cmd = new ArrayList<String>();
        cmd.add("git");            
        cmd.add("show");
        cmd.add("-s");
        cmd.add("--pretty=%cD");
        // @formatter:on
       
        Process process = null;
        BufferedReader reader = null;
        try {
            process = DVTUtilsCommon.INSTANCE.startProcess(cmd, null);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    
            // The finally block still closes the reader and ends the process after this return.
            return reader.readLine();
   
        } catch (IOException e) {
            DVTLogger.INSTANCE.logError(e);
        } catch (IllegalArgumentException e) {
            DVTLogger.INSTANCE.logDebug(e.getMessage());
        } finally {
            DVTUtilsCommon.INSTANCE.closeClosable(reader);
            DVTUtilsCommon.INSTANCE.killProcess(process);
        }
        return "";
    }
    
}
