package ro.evvono.dvt.elaboration.core;

import java.text.MessageFormat;

import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleCommon.MessageSink;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.benchmark.StopWatch;

/**
 * Elaboration console and logging facades
 */
public class ELLogger {

    public static final String ERROR_AT_LINE = "*** Error: {0}\n    at line {1} in {2}";

    public static final String ERROR = "*** Error: {0}";

    public static final String WARNING_AT_LINE = "*** Warning: {0}\n    at line {1} in {2}";

    public static final String WARNING = "*** Warning: {0}";

    /**
     * The build console for output to console
     */
    private DVTBuildConsole console;

    /**
     * The manager state
     */
    private ELManagerState state;

    // constructs

    /**
     * Creates the logger
     * 
     * @param console console to use for output
     * @param state the manager state
     */
    public ELLogger(DVTBuildConsole console, ELManagerState state) {
        this.console = console;
        this.state = state;
    }

    // internal implementation methods

    /**
     * Writes a message to the console, truncated to 1200 characters
     * 
     * @param message the message
     * @param sink the console
     */
    private void write(final String message, final MessageSink sink) {
        // A message longer than 1200 characters gets its first 1200 plus "...", 1203 in total.
        String str = message.length() > 1200 ? message.substring(0, 1200) + "..." : message;        
        this.console.write(str, sink);
    }

    // public API

    /**
     * Write a message
     * 
     * @param message the message
     */
    void report(final String message) {
        write(message, MessageSink.REPORT);
    }

    /**
     * Writes a message
     * 
     * @param message the message
     * @param sink the sink
     * @param suffixes the suffixes
     */
    private void writeFormatted(final String message, final MessageSink sink, Object... suffixes) {
        // Suffixes are appended after a single space, each separated by a space; with no suffixes
        // nothing is added.
        String str = message + (suffixes != null ? " " + DVTStringUtil.joinArray(suffixes, " ") : "");
        write(str, sink);
    }

    /**
     * Logs the specified message to the specified debug zone. No line info will be added.
     * <p>
     * 
     * @param zone the debug zone
     * @param message the message to write
     * @param sink the write sink for message
     * @param suffixes message suffixes
     */
    void logTo(final ElaborationDebugZone zone, final String message, final MessageSink sink, Object... suffixes) {
        // Messages are written only when debug zones are enabled and contain this zone.
        if (!state.hasDebugZones || !state.debugZones.contains(zone)) {
            return; // do not message the output
        }
        writeFormatted(message, sink, suffixes);
    }

    /**
     * Logs the specified message to the specified debug zone
     * <p>
     * 
     * @param zone the debug zone
     * @param message the message to write
     * @param suffixes message suffixes
     */
    public void log(final ElaborationDebugZone zone, final String message, Object... suffixes) {
        if (!state.hasDebugZones || !state.debugZones.contains(zone)) {
            return; // do not message the output
        }
        writeFormatted(message, MessageSink.CONSOLE, suffixes);
    }

    /**
     * Logs the specified message as an error for the specified debug zone
     * <p>
     * 
     * @param zone the debug zone
     * @param message the message to write
     * @param suffixes message suffixes
     */
    public void logError(final ElaborationDebugZone zone, final String message, Object... suffixes) {
        if (!state.hasDebugZones || !state.debugZones.contains(zone)) {
            return; // do not message the output
        }
        // Goes to the platform logger, not the console, and with no length limit.
        DVTLogger.INSTANCE.logError(message + (suffixes != null ? " " + DVTStringUtil.joinArray(suffixes, " ") : ""));
    }

    /**
     * Reset all watches
     */
    public void stopAllWatches() {
        // Despite the name, this resets every watch.
        for (STOP_WATCH w : STOP_WATCH.values()) {
            StopWatch.getWatch(w.name()).reset();
        }
    }

    /**
     * Print all watches, labeled by their names
     */
    public void resetAllWatches() {
        // Despite the name, this prints every watch with its label and resets none.
        for (STOP_WATCH w : STOP_WATCH.values()) {
            StopWatch.getWatch(w.name()).printLabeled(w.name());
        }
    }

    /**
     * Start a specific watch
     * 
     * @param watch the watch
     */
    public void startWatch(STOP_WATCH watch) {
        StopWatch.getWatch(watch.name()).start();
    }

    /**
     * Stop a specific watch
     * 
     * @param watch the watch
     */
    public void stopWatch(STOP_WATCH watch) {
        StopWatch.getWatch(watch.name()).stop();
    }

    /**
     * Report an error with optional line info
     * 
     * @param text the text
     * @param line the line, -1 means no line
     * @param loc the location, ignored if line is -1
     */
    private void formatError(String text, int line, String loc) {
        // Line -1 selects the short format, which has no {1} or {2}, so loc is dropped.
        MessageFormat msg = new MessageFormat(line == -1 ? ERROR : ERROR_AT_LINE);
        // Five arguments are passed although the patterns use at most three; extra arguments are
        // ignored.
        write(msg.format(new Object[] {
            text,
            line == -1 ? "" : Integer.toString(line),
            loc,
            "",
            ""
        }), MessageSink.REPORT);
    }

    /**
     * Report an warning with optional line info
     * 
     * @param text the text
     * @param line the line, -1 means no line
     * @param loc the location, ignored if line is -1
     */
    private void formatWarning(String text, int line, String loc) {
        MessageFormat msg = new MessageFormat(line == -1 ? WARNING : WARNING_AT_LINE);
        write(msg.format(new Object[] {
            text,
            line == -1 ? "" : Integer.toString(line),
            loc,
            "",
            ""
        }), MessageSink.REPORT);
    }

    /**
     * Reports a formatted warning, suffixed by the hierarchy path if any
     * 
     * @param message the message text
     * @param line the line
     * @param loc the location
     * @param path the hierarchy path
     * @param messageArgs the message arguments
     */
    void warningAt(String message, int line, String loc, ElementPath path, Object... messageArgs) {
        try {
            // Uses MessageFormat rules, so a single quote in the message escapes text.
            String t = MessageFormat.format(message, messageArgs);
            formatWarning(t + (path != null ? " [" + path.toString() + "]" : ""), line, loc);
        } catch (Exception t) {
            // A bad pattern or argument is logged instead of thrown, so the warning itself is
            // lost.
            DVTLogger.INSTANCE.logError(t);
        }
    }

    /**
     * Reports a formatted error, suffixed by the hierarchy path if any
     * 
     * @param message the message text
     * @param line the line
     * @param loc the location
     * @param path the hierarchy path
     * @param messageArgs the message arguments
     */
    void errorAt(String message, int line, String loc, ElementPath path, Object... messageArgs) {
        try {
            String t = MessageFormat.format(message, messageArgs);
            formatError(t + (path != null ? " [" + path.toString() + "]" : ""), line, loc);
        } catch (Exception t) {
            // A bad pattern or argument is logged instead of thrown, so the error itself is lost.
            DVTLogger.INSTANCE.logError(t);
        }
    }

    /**
     * The stop watch properties
     */
    public enum STOP_WATCH {
        /**
         * Constant names are used as the global stop watch keys, so renaming one starts a new
         * watch.
         */
        FP_TOTAL,
        FP_COMPUTE_BINDING,
        FP_RESOLVE_LOCAL_HIDS,
        FP_ASSIGNS_IMPLICITS,
        FP_ASSIGNS_IMPLICITS_2,
        FP_INSTANCE_IMPLICITS,
        FP_INSTANCE_IMPLICITS_2,
        FP_DEFPARAMS,
        FP_SUBINSTANCES
    }
}
