/*
 * Pulls vcs or vlogan invocations out of a simulation log by handing one extraction pattern to the
 * inherited scanFile routine, with no replacements defined. A cancelled monitor after the scan
 * yields the shared canceled result.
 */
package ro.evvono.dvt.buildconfig.logsimulator;

import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.buildconfig.BuildConfigParser;

public enum VCSLogSimulatorParser implements LogSimulatorParser {

    INSTANCE;

    private static final List<Pattern> extractionPatterns;
    private static final Map<Pattern, String> replacementPatterns;

    static {
        // The args group lazily takes the text after vcs or vlogan up to the first *** or
        // Chronologic VCS; DOTALL lets it span lines.
        extractionPatterns = Collections.unmodifiableList(Arrays.asList(
                Pattern.compile("(vcs|vlogan)(?<args>.*?)(?=(\\*\\*\\*|Chronologic VCS))", Pattern.DOTALL)
        ));
        replacementPatterns = ImmutableMap.of();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LogSimulatorResult parseLogFile(LogSimulatorResult parseResult, Path filename, BuildConfigParser.SimLogConfigParameters simLogParams,
            IProgressMonitor monitor) {
        scanFile(parseResult, filename, monitor, extractionPatterns, simLogParams.maxSizeBuffer, simLogParams.fullParsing);

        // Checked after the scan so that a cancelled run returns the canceled result instead of
        // parseResult.
        if (monitor.isCanceled()) {
            return LogSimulatorResult.canceledResult;
        }

        return parseResult;
    }

    @Override
    public List<Pattern> getExtractionPatterns() {
        return extractionPatterns;
    }

    @Override
    public Map<Pattern, String> getReplacementPatterns() {
        return replacementPatterns;
    }
}
