/*
 * Holds the fixed values the memory monitor shares: heap limits and defaults, launcher script
 * names, console texts, preference keys, message templates and JVM flag fragments. Nearly all are
 * literals. maxHeapMb and minFreeHeapMb are instead computed once, when the class is initialized,
 * from the running JVM's maximum heap. For a 1024 MB heap, minFreeHeapMb is 5 * 1024 / 100 = 51
 * MB, because the integer division drops the fraction.
 */
package ro.evvono.dvt.memorymonitor;

import ro.evvono.dvt.utils.DVTUtilsCommon;

public class MemoryMonitorConstantsCommon {

    //******************************
    // Display name
    //******************************
    public static final String displayName = "DVT Memory Monitor";

    //******************************
    // Memory limits
    //******************************
    public static final int minHeapMb = 32;
    /**
     * Heap sizes here are in megabytes, matching maxHeapMb. They are not bytes like the raw value
     * from Runtime.maxMemory().
     */
    public static final int recommendedHeapMb = 48;

    //******************************
    // Default values used by Memory Monitor
    //******************************
    protected static final int defaultStartDelayMillis = 30000;
    /**
     * The warning and stop defaults are whole-number percents. The start delay above is in
     * milliseconds, so 30000 is 30 seconds.
     */
    protected static final int defaultWarningPercent = 10;
    protected static final int defaultStopThresholdPercent = 50;

    //******************************
    // Max heap value
    //******************************
    // Current max heap value in MB
    protected static final long maxHeapMb = DVTUtilsCommon.INSTANCE.convertByteToMb(Runtime.getRuntime().maxMemory());

    /**
     * Static fields initialize in textual order, so maxHeapMb above must stay declared before
     * minFreeHeapMb below, which reads it. This interval is in seconds, unlike the millisecond
     * delays.
     */
    private static final int sampleIntervalSeconds = 5;

    //******************************
    // Thresholds of free memory accepted by Memory Monitor
    //******************************
    protected static final long minFreeHeapMb = 5 * MemoryMonitorConstantsCommon.maxHeapMb / 100;
    protected static final int defaultTimeWindow = 0;

    //******************************
    // Operations which can be monitored by Memory Monitor
    //******************************
    public static final String buildActionName = "Build";
    /**
     * These action names are the {0} values the message templates expect, as in "Build stopped for
     * project ...".
     */
    public static final String lintActionName = "Lint";
    public static final String docGenerationActionName = "HTML Documentation Generation";

    //******************************
    // The DVT launchers used
    //******************************
    protected static final String dvtScriptName = "dvt.sh";
    /**
     * The launcher names fill the script slot of the templates, giving for example "dvt.sh
     * -heap_size" followed by the size.
     */
    protected static final String verissimoScriptName = "verissimo.sh";
    protected static final String specadorScriptName = "specador.sh";

    //******************************
    // DVT console messages that are monitored
    //******************************
    protected static final String buildingStatusText = "Building";
    protected static final String lintingStatusText = "Linting";
    protected static final String generatingDocsStatusText = "Generating Documentation for";
    protected static final String uvmElaborationStatusText = "Performing UVM Runtime Elaboration";
    protected static final String runAllStatusText = "Performing DVT Run All";
    
    //******************************
    // Keywords used to check out of memory indication
    //******************************
    public static final String restartHint = "restart with";
    public static final String heapImprovementHint = "performance will improve if you restart the tool with an increased heap memory size.";
    /**
     * The trailing comma is part of this phrase, so text that differs after "memory" does not
     * contain it.
     */
    public static final String outOfMemoryStopMessage = "stopped because the tool has run out of memory,";
    
    //******************************
    // Operation status messages
    //******************************
    protected static final String warningRaisedStatus = "A warning was raised";
    protected static final String normalConditionStopStatus = "Operation was stopped by the memory monitor under normal conditions";
    protected static final String forcedStopStatus = "Operation was forced stop";
    protected static final String youngGenerationName = "Young";

    //******************************
    // The possible statuses retrieved from queue
    //******************************
    protected static final int statusOk = 0;
    /**
     * The status codes reuse the values 0 and 1 of modeOff and modeOn below. A bare int therefore
     * does not tell which set it belongs to.
     */
    protected static final int statusWarning = 1;

    //******************************
    // Constants denoting the modes in which Memory Monitor can be run
    //******************************
    public static final int modeOff = 0;
    public static final int modeOn = 1;

    //******************************
    // Keys for settings used by MemoryMonitor and the Preference Page
    //******************************
    public static final String startDelayKey = "start_delay";
    /**
     * These keys are the names the settings are stored under. Renaming one leaves values already
     * saved under the old key unread.
     */
    public static final String gcTimeKey = "gc_time";
    public static final String warningThresholdKey = "warning_th";
    public static final String timeWindowKey = "time_window";
    public static final String stopOperationThresholdKey = "stop_operation_th";
    public static final String ignoreWarningKey = "ignore_warning";
    public static final String proactiveKey = "proactive";
    protected static final String unknownText = "unknown";

    //******************************
    // Memory monitor messages
    //******************************
    protected static final String slowMessageTemplate = new StringBuilder("{0} is slow for project ''{1}'"
                + "' because the tool is running out of memory."
            + System.lineSeparator() + "Consider increasing the max heap size for improved performance, "
                + "for example: {2} -heap_size {3}").
            toString();
    /**
     * The split literals join into ''{1}'', which in MessageFormat syntax prints the project name
     * inside single quotes, since a doubled apostrophe is a literal quote. In this template, {0}
     * is the action, {2} the recommended minimum heap, {3} the script and {4} the heap size. {5}
     * is appended directly after the size with no separator.
     */
    protected static final String stoppedMessageTemplate = new StringBuilder("{0} stopped for project ''{1}'"
                    + "' because the tool has run out of memory."
                + System.lineSeparator() + "It is recommended to restart with a max heap of at least {2}, "
                    + "for example: {3} -heap_size {4}{5}")
            .toString();

    //******************************
    // Key used to transmit the proactive mode to DVT Launcher
    //******************************
    public static final String memoryMonitorKey = "memory_monitor";

    //******************************
    // Messages hinting the proactive mode and the stop operation threshold
    //******************************
    protected static final String proactiveEnabledMessage = new StringBuilder(System.lineSeparator())
            .append("Memory Monitor proactive mode is enabled and stop operation threshold is set to ").toString();
    /**
     * Both prefixes start with a line separator so they begin a new line when appended to a
     * message. The threshold value itself is not included and has to follow.
     */
    protected static final String stopThresholdMessage = new StringBuilder(System.lineSeparator())
            .append("Stop operation threshold for Memory Monitor is set to ").toString();

    //******************************
    // Other constants used by Memory Monitor
    //******************************
    protected static final int defaultStopDelayMillis = 20000;
    /**
     * Percent values such as the defaults above are expressed against this ceiling of 100.
     */
    public static final int maxPercent = 100;

    //******************************
    // Default heap ratio
    //******************************
    public static final int defaultHeapRatio = 56;

    //******************************
    // Constants used and referenced in Memory Monitor code
    //******************************
    protected static final String g1CollectorName = "G1";
    /**
     * Joining the fragments builds JVM options. useFlagPrefix + g1CollectorName + gcFlagSuffix
     * gives "-XX:+UseG1GC", and g1FlagPrefix + heapFreeRatioFlag gives "-XX:G1HeapFreeRatio".
     */
    protected static final String useFlagPrefix = "-XX:+Use";
    protected static final String gcFlagSuffix = "GC";
    protected static final String g1FlagPrefix = "-XX:G1";
    protected static final String heapFreeRatioFlag = "HeapFreeRatio";

    //******************************
    // Java versions
    //******************************
    protected static final String[] javaVersions = {"1.8", "11", "17", "24"};
}
