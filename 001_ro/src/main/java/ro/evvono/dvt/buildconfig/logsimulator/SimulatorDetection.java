package ro.evvono.dvt.buildconfig.logsimulator;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.buildconfig.BuildConfigParser.SimLogConfigParameters;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.ToolCompat;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.startup.core.DVTLogger;
import java.util.regex.Matcher;

/**
 * This class is used to detect the type of simulator based on log file content
 * or on various properties.
 */
public enum SimulatorDetection {

	INSTANCE;

	public SimulatorType getDefaultSimulator() {
		// Fixed fallback type; detection itself returns null instead of this.
		return SimulatorType.VCS;
	}

	/**
	 * Get the type of simulator to use by checking the invocation or by using
	 * any available log files.
	 *
	 * @param invocation the associated invocation
	 * @param parameters the log simulator parameters
	 * @param monitor a progress monitor used to indicate the operation
	 *            cancellation
	 *
	 * @return the {@code SimulatorType} corresponding to the detected
	 *         simulator type
	 */
	public SimulatorType getSimulator(Invocation invocation, SimLogConfigParameters parameters,
			IProgressMonitor monitor) {
		SimulatorType type = null;

		// An explicit compatibility mode takes precedence over scanning log contents.
		type = getUserSpecifiedSimulatorType(invocation);

		if (type != null) {
			return type;
		}

		type = detectFromLogFiles(parameters, monitor);

		if (type != null) {
			return type;
		}
		return null;
	}

	/**
	 * Maps the compatibility mode of the invocation to a simulator type.
	 *
	 * @param invocation the associated invocation
	 *
	 * @return the matching SimulatorType or {@code null} if the
	 *         compatibility mode does not correspond to a simulator type
	 */
	public SimulatorType getUserSpecifiedSimulatorType(Invocation invocation) {
		ToolCompat toolCompat = invocation.getState().fToolCompat;

		if (toolCompat == ToolCompat.IUS_IRUN) {
			return SimulatorType.IRUN;
		}

		if (toolCompat == ToolCompat.XCELIUM_XRUN) {
			return SimulatorType.XRUN;
		}
		if (toolCompat == ToolCompat.VCS_VHDLAN || toolCompat == ToolCompat.VCS_VLOGAN) {
			return SimulatorType.VCS;
		}
		if (toolCompat == ToolCompat.QUESTA_QRUN) {
			return SimulatorType.QRUN;
		}
		if (toolCompat == ToolCompat.QUESTA_VCOM || toolCompat == ToolCompat.QUESTA_VLOG) {
			return SimulatorType.QUESTA;
		}
		return null;
	}

	/**
	 * Scan the available log files using a list of available detection
	 * patterns for various types of simulator.
	 *
	 * @param parameters the log simulator parameters
	 * @param monitor a progress monitor used to indicate the operation
	 *            cancellation
	 *
	 * @return the detected SimulatorType or {@code null} if the simulator
	 *         type cannot be detected
	 */
	private SimulatorType detectFromLogFiles(SimLogConfigParameters parameters, IProgressMonitor monitor) {
		// Only the first log file is used for detection
		Path path = parameters.simLogFiles.get(0);
		// Guards only a null first element; an empty file list would already have failed on the
		// get.
		if (path == null) {
			return null;
		}
		String file = path.toOSString();
		// Types are tried in declaration order and the first whose pattern matches any line wins,
		// so reordering SimulatorType changes detection.
		for (SimulatorType type : SimulatorType.values()) {
			boolean found = fileMatchesPattern(file, monitor, type.getDetectionPattern(), parameters.maxSizeBuffer,
					parameters.fullParsing);
			if (found) {
				return type;
			}
		}
		return null;
	}

	/**
	 * Checks if the content of a file matches a specific pattern by scanning
	 * through the file using a reader and matching each line against the given
	 * pattern.
	 *
	 * @param path the path of the file to be checked
	 * @param monitor the progress monitor used to stop the scan
	 * @param pattern the pattern to be matched
	 * @param maxSize the number of characters after which the scan stops
	 * @param fullParsing whether the whole file should be scanned
	 *
	 * @return {@code true} if the content matches the pattern,
	 *         {@code false} otherwise
	 */
	private boolean fileMatchesPattern(String path, IProgressMonitor monitor, Pattern pattern, long maxSize,
			boolean fullParsing) {
		long charRead = 0;
		try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
			String line = null;
			while ((line = reader.readLine()) != null) {
				if (monitor.isCanceled()) {
					return false;
				}
				// Line terminators are not counted, so the size limit is measured in line content
				// characters only.
				charRead += line.length();
				if (!fullParsing && (charRead >= maxSize)) {
					// Hitting the size limit counts as no match for this type; the next type
					// rescans the file from the start.
					return false;
				}
				CharSequence str = new CancellableCharSequence(line, monitor);
				if (pattern.matcher(str).find()) {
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


    private SimulatorDetection() {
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
