package ro.evvono.dvt.buildconfig.logsimulator;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.buildconfig.BuildConfigParser.SimLogConfigParameters;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.ToolCompat;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.startup.core.DVTLogger;

public enum SimulatorDetection {

    INSTANCE;

    private SimulatorDetection() {
    }

    public SimulatorType getDefaultSimulator() {
        return SimulatorType.VCS;
    }

    /**
     * Resolution order: an explicit tool compatibility in the invocation wins over log scanning;
     * null means neither source named a simulator, and callers may then fall back to
     * getDefaultSimulator.
     */
    public SimulatorType getSimulator(Invocation invocation, SimLogConfigParameters simLogParams, IProgressMonitor monitor) {
        SimulatorType simulatorType = null;

        simulatorType = getUserSpecifiedSimulatorType(invocation);
        if (simulatorType != null) {
            return simulatorType;
        }

        simulatorType = detectSimulatorFromLog(simLogParams, monitor);
        if (simulatorType != null) {
            return simulatorType;
        }

        return null;
    }

    /**
     * Get the simulator type that the user has specified in an invocation statement.
     * @param invocation the BuildConfig invocation.
     * @return simulator type, or null if user didn't specify a simulator.
     */
    public SimulatorType getUserSpecifiedSimulatorType(Invocation invocation) {
        ToolCompat toolCompat = invocation.getState().fToolCompat;
        if (toolCompat == ToolCompat.IUS_IRUN) {
            return SimulatorType.IRUN;
        } else if (toolCompat == ToolCompat.XCELIUM_XRUN) {
            return SimulatorType.XRUN;
        } else if (toolCompat == ToolCompat.VCS_VHDLAN || toolCompat == ToolCompat.VCS_VLOGAN) {
            return SimulatorType.VCS;
        } else if (toolCompat == ToolCompat.QUESTA_QRUN) {
            return SimulatorType.QRUN;
        } else if (toolCompat == ToolCompat.QUESTA_VCOM || toolCompat == ToolCompat.QUESTA_VLOG) {
            return SimulatorType.QUESTA;
        }
        return null;
    }

    /**
     * Only the first configured log file is inspected; the others never affect detection.
     */
    private SimulatorType detectSimulatorFromLog(SimLogConfigParameters simLogParams, IProgressMonitor monitor) {
        Path path = simLogParams.simLogFiles.get(0);
        if (path == null) {
            return null;
        }
        String filename = path.toOSString();

        // Candidates are tried in enum declaration order and the first whose pattern matches wins,
        // so a log mentioning both "vcs" and "xrun" is reported as VCS. Each candidate rereads the
        // file from the start.
        for (SimulatorType simulatorType : SimulatorType.values()) {
            if (scanFileForPattern(filename, monitor, simulatorType.getDetectionPattern(), simLogParams.maxSizeBuffer, simLogParams.fullParsing)) {
                return simulatorType;
            }
        }
        return null;
    }

    /**
     * Returns true on the first line containing a match; false on end of file, cancellation,
     * hitting the size limit, or an I/O error, which is logged rather than thrown.
     */
    private boolean scanFileForPattern(String filename, IProgressMonitor monitor, Pattern pattern, long maxSizeBuffer, boolean fullParsing) {
        try (BufferedReader reader = new BufferedReader(new FileReader(filename))) { // open log file
            String line;
            long charactersRead = 0L;

            while ((line = reader.readLine()) != null) { // Read line by line
                if (monitor.isCanceled()) { // Check monitor
                    return false;
                }

                // Add the number of characters
                charactersRead += line.length();

                // The budget counts characters without line terminators, so it undercounts bytes
                // read. With maxSizeBuffer 1000 and lines of 300 characters, the fourth line
                // reaches 1200 and stops the scan before that line is matched.
                if (!fullParsing && charactersRead >= maxSizeBuffer) {
                    return false;
                }

                // Create regex matcher
                final CancellableCharSequence cancellableCharSeq = new CancellableCharSequence(line, monitor);
                final Matcher matcher = pattern.matcher(cancellableCharSeq);

                if (matcher.find()) {
                    return true;
                }
            }
        } catch (FileNotFoundException e) {
            DVTLogger.INSTANCE.logError(e);
        } catch (IOException e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return false;
    }
}
