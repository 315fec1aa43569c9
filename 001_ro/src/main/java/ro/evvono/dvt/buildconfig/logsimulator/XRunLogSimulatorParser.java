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

public enum XRunLogSimulatorParser implements LogSimulatorParser {

    INSTANCE;

    /**
     * Preceded by a space, so a tag such as " TOOL" directly before "xrun" marks the start of an
     * invocation.
     */
    private static final String vendorTagRegex = " ([A-Z]{3,4})"; // vendor tag of three or four capital letters

    private static final String copyrightLine = "Design Systems, Inc."; // copyright line marker preceding xrun

    // Defines the regex to extract xrun invocations
    // Group 1 -> xrun marker, group args -> invocation
    private static final List<Pattern> extractionPatterns = Collections.unmodifiableList(Arrays.asList(
            Pattern.compile("((" + vendorTagRegex + "|" + copyrightLine + ")\\s+xrun\\s)(?<args>.*?)(\\s+(xrun:|User|The))", Pattern.DOTALL)
    ));

    // Replacement patterns applied to the extracted xrun invocations
    private static final Map<Pattern, String> replacementPatterns = ImmutableMap.of(
            // drop lines indented with two or more tabs
            Pattern.compile("\t\t+.*[\n\r]+"), "",
            // -define NAME="value" -> escaped quotes
            Pattern.compile("(-define\\s*\\w+=)\"(.*?)\""), "$1\\\\\"$2\\\\\"",
            // +define+NAME="value" -> escaped quotes
            Pattern.compile("(\\+define\\+\\w+=)\"(.*?)\""), "$1\\\\\"$2\\\\\""
    );

    /**
     * {@inheritDoc}
     */
    @Override
    public LogSimulatorResult parseLogFile(LogSimulatorResult parseResult, Path filename, BuildConfigParser.SimLogConfigParameters simLogParams,
            IProgressMonitor monitor) {
        scanFile(parseResult, filename, monitor, extractionPatterns, simLogParams.maxSizeBuffer, simLogParams.fullParsing);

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
