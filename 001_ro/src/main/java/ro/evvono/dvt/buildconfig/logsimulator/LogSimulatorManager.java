package ro.evvono.dvt.buildconfig.logsimulator;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigParser.SimLogConfigParameters;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.ToolCompat;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.buildconfig.logsimulator.CancellableCharSequence.CharSequenceCancelledException;
import ro.evvono.dvt.buildconfig.logsimulator.LogSimulatorResult.Status;
import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Extracts build arguments from simulator log files.
 */
public final class LogSimulatorManager {

	/**
	 * Shown when custom patterns are given but the compatibility mode maps to no simulator type,
	 * since detection is skipped for custom patterns.
	 */
	private static final String customPatternsWarning = "# Automatic simulator type detection is disabled when using custom patterns! "
			+ "Please explicitly specify the compatibility mode.";
	private static final String detectionFailedMessage = "# The simulator type could not be detected automatically! Please explicitly specify it.";
	private static final String lineSeparator = System.lineSeparator();
	private static final String USER_PATTERN_PREFIX = "[USRDEF] ";
	private static final String PREDEF_PATTERN_PREFIX = "[PREDEF] ";
	public static final String LOG_PREFIX = "SimLog-Config - ";

	/**
	 * Constructs a new LogSimulatorManager.
	 */
	private LogSimulatorManager() {
		// No instances.
	}

	/**
	 * Detects the simulator type, scans the log file(s) for arguments,
	 * applies the replacement patterns and adds a header to each entry.
	 * <p>
	 * If the user defined specific patterns, the simulator type is taken
	 * from the compatibility mode of the invocation.
	 *
	 * @param project the current project
	 * @param invocation the invocation containing the related parameters
	 * @param parameters the parameters for the +dvt+simLog+ tag
	 * @return the desired log simulator result
	 */
	public static LogSimulatorResult simulate(IProject project, Invocation invocation,
			SimLogConfigParameters parameters) {
		// Wraps the project monitor so matching also stops after parameters.timeoutSeconds;
		// isTimedOut() later tells a timeout apart from a user cancel.
		TimeoutProgressMonitor progressMonitor = new TimeoutProgressMonitor(
				BuildConfigManager.getProgressMonitor(project), parameters.timeoutSeconds);

		LogSimulatorResult result = new LogSimulatorResult();

		DVTBuildConsole console = DVTBuildConsoleRegistry.getConsole(project);

		boolean userPatterns = (parameters.userSpecifiedPatterns != null);

		// A null type means the result already carries the reason (canceled status or a message)
		// and has been finished, so it is returned as is.
		SimulatorType simulatorType = detectSimulatorType(invocation, parameters, progressMonitor, result, console,
				userPatterns);
		if (simulatorType == null) {
			return result;
		}

		try {
			// All log files feed one result; entries accumulate in file order before replacements
			// run over all of them.
			for (Path logFile : parameters.simLogFiles) {
				scanLogFile(logFile, parameters, progressMonitor, result, simulatorType, console, userPatterns);
			}
			applyReplacements(parameters, progressMonitor, result, simulatorType, console);
			appendHeaders(project, invocation, parameters, result, simulatorType);
		} catch (CharSequenceCancelledException e) {
			if (progressMonitor.isTimedOut()) {
				result.setStatus(Status.TIMEOUT);
			} else {
				result.setStatus(Status.CANCELED);
			}
		}

		return result;
	}

	private static SimulatorType detectSimulatorType(Invocation invocation, SimLogConfigParameters parameters,
			IProgressMonitor progressMonitor, LogSimulatorResult result, DVTBuildConsole console, boolean userPatterns) {
		SimulatorType simulatorType = null;
		long startTime = 0;
		long endTime = 0;
		console.log(LOG_PREFIX + "Detecting simulator type...");
		startTime = System.currentTimeMillis();

		// With custom patterns only the compatibility mode decides the type; log contents are
		// never scanned for detection.
		if (userPatterns) {
			simulatorType = SimulatorDetection.INSTANCE.getUserSpecifiedSimulatorType(invocation);
		} else {
			simulatorType = SimulatorDetection.INSTANCE.getSimulator(invocation, parameters, progressMonitor);
			if (progressMonitor.isCanceled()) {
				result.setStatus(Status.CANCELED);
				return null;
			}
		}
		if (userPatterns && simulatorType == null) {
			result.addMessage(customPatternsWarning);
			result.updateStatus();
			return null;
		} else if (simulatorType == null || result.hasMessages()) {
			result.addMessage(detectionFailedMessage);
			result.updateStatus();
			return null;
		}
		endTime = System.currentTimeMillis();
		console.log(LOG_PREFIX + "Done detecting, simulator is " + simulatorType.name() + " [" + (endTime - startTime)
				+ "ms]");
		return simulatorType;
	}

	private static void appendHeaders(IProject project, Invocation invocation, SimLogConfigParameters parameters,
			LogSimulatorResult result, SimulatorType simulatorType) {
		// Replacement cancellation sets CANCELED without throwing, so headers are skipped and the
		// result is left unfinished here.
		if (result.getStatus() == Status.CANCELED) {
			return;
		}
		result.updateStatus();
		for (int i = 0; i < result.getCount(); i++) {
			// Puts the header (built from the entry's source log path) in front of entry i.
			result.prependText(i, buildHeader(result.getPath(i), simulatorType, project, invocation, parameters));
		}
	}

	private static void scanLogFile(Path logFile, SimLogConfigParameters parameters, IProgressMonitor progressMonitor,
			LogSimulatorResult result, SimulatorType simulatorType, DVTBuildConsole console, boolean userPatterns) {
		long startTime = 0;
		long endTime = 0;
		console.log(LOG_PREFIX + "Scanning logfile:\n\t" + logFile);
		startTime = System.currentTimeMillis();
		LogSimulatorParser parser = simulatorType.getParser();

		if (userPatterns) {
			parser.parseWithUserPatterns(result, logFile, parameters, progressMonitor);
		} else {
			parser.parseLogFile(result, logFile, parameters, progressMonitor);
		}
		endTime = System.currentTimeMillis();

		console.log(LOG_PREFIX + "Using the following patterns:");

		if (userPatterns) {
			console.log(formatPatterns(USER_PATTERN_PREFIX, parameters.userSpecifiedPatterns));
		} else {
			console.log(formatPatterns(PREDEF_PATTERN_PREFIX, simulatorType.getParser().getExtractionPatterns()));
		}
		console.log(LOG_PREFIX + "Done scanning [" + (endTime - startTime) + "ms]");
	}

	private static void applyReplacements(SimLogConfigParameters parameters, IProgressMonitor progressMonitor,
			LogSimulatorResult result, SimulatorType simulatorType, DVTBuildConsole console) {
		// LinkedHashMap keeps the order of the source map, so replacements run in that order and
		// each sees the output of the previous one.
		Map<Pattern, String> replacements = new LinkedHashMap<>();
		Map<Pattern, String> replaceMap = parameters.replaceMap;
		// A non-empty user replace map fully replaces the parser's defaults; the two are never
		// merged.
		if (replaceMap != null && !replaceMap.isEmpty()) {
			replacements.putAll(replaceMap);
		} else {
			replacements.putAll(simulatorType.getParser().getReplacementPatterns());
		}
		long startTime = 0;
		long endTime = 0;

		console.log(LOG_PREFIX + "Processing result using ... :");
		for (Entry<Pattern, String> replacement : replacements.entrySet()) {
			console.log(
					"\tReplace '" + StringEscapeUtils.escapeJava(replacement.getKey().toString()) + "' with '"
							+ replacement.getValue() + "'");
		}

		startTime = System.currentTimeMillis();

		for (int i = 0; i < result.getCount(); i++) {
			for (Entry<Pattern, String> replacement : replacements.entrySet()) {
				if (progressMonitor.isCanceled()) {
					result.setStatus(Status.CANCELED);
					return;
				}
				// Rebuilt per pattern because the previous pattern's output became the new content
				// of entry i.
				CharSequence content = new CancellableCharSequence(result.getOutput(i), progressMonitor);
				StringBuffer sb = new StringBuffer();
				Matcher matcher = replacement.getKey().matcher(content);
				while (matcher.find()) {
					String value = matcher.group();
					// Empty matches are left in place rather than replaced, so a pattern that can
					// match the empty string does not insert text between every character.
					if (value != null && !value.isEmpty()) {
						matcher.appendReplacement(sb, replacement.getValue());
					}
				}
				matcher.appendTail(sb);
				result.setOutput(i, sb);
			}
		}

		endTime = System.currentTimeMillis();
		console.log(LOG_PREFIX + "Done processing [" + (endTime - startTime) + "ms]");
	}

	/**
	 * Formats all the patterns as strings.
	 *
	 * @param prefix the prefix to be used before the pattern
	 * @param patterns the patterns to be formatted
	 * @return the formatted string representation for the patterns
	 */
	private static String formatPatterns(String prefix, List<Pattern> patterns) {
		if (prefix != null && patterns != null) {
			return "\t"
					+ patterns.stream().map(pattern -> prefix + pattern.toString())
							.collect(Collectors.joining(lineSeparator + "\t"));
		}
		return "";
	}

	/**
	 * Generates the header for a result entry.
	 *
	 * @param logPath the path of the log file the entry comes from
	 * @param simulatorType the detected simulator type
	 * @param project the current project
	 * @param invocation the {@code Invocation} containing the related
	 *            parameters for log simulation
	 * @param parameters the {@code SimLogConfigParameters} containing the
	 *            parameters for this +dvt+simLog+ tag
	 * @return the header generated
	 */
	private static String buildHeader(IPath logPath, SimulatorType simulatorType, IProject project,
			Invocation invocation, SimLogConfigParameters parameters) {
		StringBuilder sb = new StringBuilder();

		String tools;

		// In DVT compatibility mode the tool comes from the detected simulator; otherwise the
		// invocation's own mode wins.
		if (invocation.getState().fToolCompat == ToolCompat.DVT) {
			tools = simulatorType.getToolCompat().toString();
		} else {
			tools = invocation.getState().fToolCompat.toString();
		}

		sb.append("+dvt_init+" + tools).append(lineSeparator);
		// The compilation root directive is only emitted when the project directory is the same
		// file as the invocation's compilation root.
		if (isProjectCompilationRoot(project, invocation)) {
			String compilationRoot = compilationRootPath(project.getLocation(), logPath);
			if (compilationRoot != null) {
				sb.append("+dvt_compilation_root+" + compilationRoot)
						.append(lineSeparator);
			}
		}
		// The reuse text is appended after the generated directives, so it follows +dvt_init+ in
		// each entry.
		sb.append(parameters.reuseText).append(lineSeparator);
		return sb.toString();
	}

	/**
	 * Checks if the project location is the compilation root of the
	 * invocation.
	 *
	 * @param project the current project
	 * @param invocation the {@code Invocation} containing the related
	 *            parameters for log simulation
	 * @return {@code true} if the project is a compilation root,
	 *             {@code false} otherwise
	 */
	private static boolean isProjectCompilationRoot(IProject project, Invocation invocation) {
		boolean isCompilationRoot = false;
		// isSameFile resolves links; an I/O failure, such as a missing root, is logged and treated
		// as not a compilation root.
		try {
			isCompilationRoot = Files.isSameFile(project.getLocation().toFile().toPath(),
					Paths.get(invocation.getState().fCompilationRoot));
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return isCompilationRoot;
	}

	/**
	 * Removes the project root path from log file path to create a relative
	 * path.
	 *
	 * @param projectRoot the project location(path).
	 * @param logPath full path used to generate the relative path
	 * @return the string of the directory containing the log file
	 */
	private static String compilationRootPath(IPath projectRoot, IPath logPath) {
		// Without a log path the absolute project location is used instead of a relative
		// directory.
		if (logPath == null) {
			return projectRoot.toOSString();
		}
		// Relative directory of the log file, e.g. project /w/p and log /w/p/sim/run.log give
		// "sim"; a log directly in the project root gives null, so no directive is written.
		return logPath.makeRelativeTo(projectRoot).toFile().getParent();
	}


  private static final String customPatternsDisabledMessage = "# Automatic simulator type detection is disabled when using custom patterns!"
  		+ " Please explicitly specify the compatibility mode.";
  private static final String simulatorNotDetectedMessage = "# The simulator type could not be detected automatically!"
  		+ " Please explicitly specify it.";
  private static final String userDefinedPrefix = "[USRDEF] ";
  private static final String predefinedPrefix = "[PREDEF] ";
  public static final String logPrefix = "SimLog-Config - ";

  /**
   * Executes the scanning for the provided log file(s)
   * The work gets canceled when the monitor is canceled (e.g. by the user pressing CANCEL) or times out
   * 
   * @param project - project of the file, used for redirecting output messages to the console
   * @param invocation - invocation of the file, used for detecting the simulator type
   * @param parameters - scanner parameters
   * @return log simulation result
   */
  public static LogSimulatorResult runSimulation(IProject project, Invocation invocation, SimLogConfigParameters parameters) {
	// Every scan and replacement below polls this monitor, so a user cancel and the timeout stop
	// the work the same way.
	TimeoutProgressMonitor monitor = new TimeoutProgressMonitor(BuildConfigManager.getProgressMonitor(project), parameters.timeoutSeconds);
    LogSimulatorResult result = new LogSimulatorResult();
    DVTBuildConsole console = DVTBuildConsoleRegistry.getConsole(project);
    boolean useUserSpecifiedPatterns = (parameters.userSpecifiedPatterns != null);
    
    // A null type means the status and messages have already been set, so the result is returned
    // as is.
    SimulatorType detectedSimulator = detectSimulatorType(invocation, parameters, monitor, result,
		console, useUserSpecifiedPatterns);
    if (detectedSimulator == null) {
    	return result;
    }
    
    // Cancellation thrown from inside a regex match lands here; the timeout flag tells TIMEOUT
    // apart from a user cancel.
    try {
      for (Path path : parameters.simLogFiles) {
        scanLogFile(path, parameters, monitor, result, detectedSimulator, console, useUserSpecifiedPatterns);
      }  
      // Replacements run before the headers are added, so the replacement patterns never see or
      // change the header text.
      applyReplacements(parameters, monitor, result, detectedSimulator, console);
      prependHeaders(project, invocation, parameters, result, detectedSimulator);
    } catch (CharSequenceCancelledException e) {
      if (monitor.isTimedOut()) {
    	  result.setStatus(Status.TIMEOUT);
      } else {
    	  result.setStatus(Status.CANCELED);
      }
      return result;
    }

    return result;
  }

  private static void prependHeaders(IProject project, Invocation invocation, SimLogConfigParameters parameters,
		LogSimulatorResult result, SimulatorType detectedSimulator) {
	// Headers are skipped after a cancel, and updateStatus works out OK, EMPTY or ERROR from the
	// final outputs.
	if(result.getStatus() == Status.CANCELED) {
  		return;
  	}
	result.updateStatus();
	for (int i = 0; i < result.getCount(); ++i) {
		result.prependText(i, buildHeader(result.getPath(i), detectedSimulator, project, invocation, parameters));
	}
}

private static String describePatterns(String pattern, List<Pattern> patterns) {
    if (pattern == null || patterns == null) {
      return "";
    }
    return "\t" + patterns.stream().map((p) -> pattern+p.toString())
      .collect(Collectors.joining(lineSeparator + "\t"));
  }

  private static String relativeDirectory(IPath root, IPath path) {
    if (path == null) {
      return root.toOSString();
    }
    IPath relative = path.makeRelativeTo(root);
    // For a log at the project root this gives null, so no compilation root line is written.
    return relative.toFile().getParent();
  }
}
