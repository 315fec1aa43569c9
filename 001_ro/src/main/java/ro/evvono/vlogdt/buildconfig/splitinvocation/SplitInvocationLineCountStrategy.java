/*
 * Groups paths into invocations by source size. onFileEnd stores, per parser path, the file's raw
 * line count plus the totals already stored for the files it includes. beginPath resets a running
 * count to zero, endPath adds each path's total to it, and processPath compares the count with the
 * configured threshold. The header labels the group with its count; the remaining hooks do
 * nothing.
 */
package ro.evvono.vlogdt.buildconfig.splitinvocation;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import ro.evvono.dvt.buildconfig.splitinvocation.SplitInvocationConfig;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.parser.VlogFileInstance;

/**
 * Class for partitioning the invocation based on the line count.
 */
class SplitInvocationLineCountStrategy implements SplitInvocationStrategy {

    private static final String LINE_COUNT_LABEL = "LINE COUNT";

    /**
     * An include's total counts only if it was stored before its includer ends; an unstored
     * include adds nothing.
     */
    private Map<ParserPath, Long> lineCounts;

    private long currentCount;

    private long threshold;

    public SplitInvocationLineCountStrategy(SplitInvocationConfig config) {
        this.threshold = config.getThreshold();
        this.lineCounts = new HashMap<>();
    }

    @Override
    public boolean processPath(ParserPath path, OriginalInvocationState state) throws Exception {
        // Returns false only while work is pending and the count is at most the threshold. E.g.
        // with threshold 1000, a count of 600 gives false and 1100 gives true.
        if (state.pending && currentCount <= threshold) {
            return false;
        }

        return true;
    }

    @Override
    public boolean isSplitFile(VlogFileInstance file) {
        return true;
    }

    @Override
    public boolean shouldSplitFile(VlogFileInstance file) {
        ParserPath path = file.getParserPath();
        return lineCounts.get(path) != null;
    }

    @Override
    public boolean matchesInvocation(String option, int line) {
        return false;
    }

    @Override
    public void onFileEnd(VlogFileInstance file) {
        Long lineCount = (long) file.getNofRawLines();

        Collection<VlogFileInstance> includedInstances = file.getIncludedInstances();

        for (VlogFileInstance instance: includedInstances) {
            if (instance == null) {
                continue;
            }

            Long includeLineCount = lineCounts.get(instance.getParserPath());

            if (includeLineCount == null) {
                continue;
            }

            lineCount += includeLineCount;
        }

        lineCounts.put(file.getParserPath(), lineCount);
    }

    @Override
    public void beginPath(ParserPath path) {
        currentCount = 0;
    }

    @Override
    public void endPath(ParserPath path) {
        // Totals accumulate across the paths of one group until the next beginPath.
        currentCount += lineCounts.get(path);
    }

    @Override
    public void appendSplitHeader(StringBuilder invocationBuilder) {
        // Produces, e.g., "LINE COUNT: 1100 --- ".
        invocationBuilder.append(LINE_COUNT_LABEL).append(": ").append(currentCount);
        invocationBuilder.append(" --- ");
    }

    @Override
    public StringBuilder buildInvocation(OriginalInvocationState state, int endInvocationId) throws Exception {
        return new StringBuilder("");
    }

    @Override
    public boolean hasPendingInvocations() {
        return false;
    }

    @Override
    public StringBuilder buildRemainder() throws Exception {
        return new StringBuilder("");
    }

    @Override
    public void reset() {
        // Do nothing
    }
}
