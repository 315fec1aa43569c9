package ro.evvono.dvt.buildconfig.logsimulator;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
 * Simulator logs manager, uses LogSimulatorParser implementations to run an analysis on the given log file
 *
 */
public final class LogSimulatorManager {

  private static final String customPatternsDisabledMessage = "# Automatic simulator type detection is disabled when using custom patterns!"
  		+ " Please explicitly specify the compatibility mode.";
  private static final String simulatorNotDetectedMessage = "# The simulator type could not be detected automatically!"
  		+ " Please explicitly specify it.";
  private static final String lineSeparator = System.lineSeparator();
  private static final String userDefinedPrefix = "[USRDEF] ";
  private static final String predefinedPrefix = "[PREDEF] ";
  public static final String logPrefix = "SimLog-Config - ";
  
  private LogSimulatorManager() {
  }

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

  private static SimulatorType detectSimulatorType(Invocation invocation, SimLogConfigParameters parameters,
	IProgressMonitor monitor, LogSimulatorResult result, DVTBuildConsole console, boolean useUserSpecifiedPatterns) {
	SimulatorType result2 = null;
	long start = 0, end = 0;
	console.logMessage(logPrefix + "Detecting simulator type...");
	start = System.currentTimeMillis();
	if (useUserSpecifiedPatterns) {
		result2 = SimulatorDetection.INSTANCE.getUserSpecifiedSimulatorType(invocation);
	} else {
		result2 = SimulatorDetection.INSTANCE.getSimulator(invocation, parameters, monitor);
		if (monitor.isCanceled()) {
			result.setStatus(Status.CANCELED);
			return null;
		}
	}
	// Custom patterns turn off automatic detection, so the user has to give the compatibility
	// mode.
	if (useUserSpecifiedPatterns && result2 == null) {
		result.addMessage(customPatternsDisabledMessage);
    	result.updateStatus();
    	return null;
	}
	// Detection leaving messages is also treated as failure, even when a type was returned.
	if (result2 == null || result.hasMessages()) {
		result.addMessage(simulatorNotDetectedMessage);
    	result.updateStatus();
    	return null;
	}
	end = System.currentTimeMillis();
	console.logMessage(logPrefix + "Done detecting, simulator is " + result2.name() + " [" + (end - start) + "ms]");
	return result2; 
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

private static void scanLogFile(Path path, SimLogConfigParameters parameters, IProgressMonitor monitor,
		LogSimulatorResult result, SimulatorType detectedSimulator, DVTBuildConsole console, boolean useUserSpecifiedPatterns) {
	long start = 0, end = 0;
	console.logMessage(logPrefix + "Scanning logfile:\n" + "\t" + path);
	start = System.currentTimeMillis();
	LogSimulatorParser parser = detectedSimulator.getParser();
	if (useUserSpecifiedPatterns) {
		parser.parseWithUserPatterns(result, path, parameters, monitor);
	}	else {
		parser.parseLogFile(result, path, parameters, monitor);
	}
	end = System.currentTimeMillis();
	console.logMessage(logPrefix + "Using the following patterns:");
	if (useUserSpecifiedPatterns) {
		console.logMessage(describePatterns(userDefinedPrefix, parameters.userSpecifiedPatterns));
	}
	else {
		console.logMessage(describePatterns(predefinedPrefix, detectedSimulator.getParser().getExtractionPatterns()));
	}
	console.logMessage(logPrefix + "Done scanning [" + (end - start) + "ms]");
}

/**
 * User replacements take the place of the parser's predefined ones completely; the two sets are
 * never merged.
 */
private static void applyReplacements(SimLogConfigParameters parameters, IProgressMonitor monitor,
		LogSimulatorResult result, SimulatorType detectedSimulator, DVTBuildConsole console) {
	Map<Pattern, String> replacementMap = new LinkedHashMap<>();
	Map<Pattern, String> replaceMap = parameters.replaceMap;
	if (replaceMap == null || replaceMap.isEmpty()) {
		//use the predefined replacement patterns
		//in case no user defined are provided
		replacementMap.putAll(detectedSimulator.getParser().getReplacementPatterns());
	} else {
		replacementMap.putAll(replaceMap);
	}
	
	long start = 0, end = 0;
	console.logMessage(logPrefix + "Processing result using ... :");
	for (Map.Entry<Pattern, String> current : replacementMap.entrySet()) {
		console.logMessage("\t" + "Replace '" + StringEscapeUtils.escapeJava(current.getKey().toString()) + "' with '" +
				current.getValue() + "'");
	}
	start = System.currentTimeMillis();
	for (int i = 0; i < result.getCount(); ++i) {
		for (Map.Entry<Pattern, String> currentPattern : replacementMap.entrySet()) {
			// Checked before each pattern on each output, so one cancel stops all the remaining
			// replacement work.
			if (monitor.isCanceled()) {
	      		result.setStatus(Status.CANCELED);
	      		return;
	      	}
	      	CancellableCharSequence seq = new CancellableCharSequence(result.getOutput(i), monitor);
	      	StringBuffer replacement = new StringBuffer();
	      	Matcher m = currentPattern.getKey().matcher(seq);
	      	while (m.find()) {
  		  		String matched = m.group();
  		  		// Empty matches are left alone, so a pattern that can match nothing does not
  		  		// insert its replacement between characters.
  		  		if (matched != null && !matched.isEmpty()) {
  		  			m.appendReplacement(replacement, currentPattern.getValue());
  		  		}
	      	}
	      	m.appendTail(replacement);
	      	result.setOutput(i, replacement);
		}
	}
	end = System.currentTimeMillis();
	console.logMessage(logPrefix + "Done processing [" + (end - start) + "ms]");
}

private static String describePatterns(String pattern, List<Pattern> patterns) {
    if (pattern == null || patterns == null) {
      return "";
    }
    return "\t" + patterns.stream().map((p) -> pattern+p.toString())
      .collect(Collectors.joining(lineSeparator + "\t"));
  }
  
  /**
   * @param logFile
   *          log file path on disk
   * @param type
   *          detected simulator type
   * @return header for processed log
   */
  private static String buildHeader(IPath logFile, SimulatorType type, IProject project, Invocation invocation, SimLogConfigParameters parameters) {
    StringBuilder result = new StringBuilder();
    // The DVT mode is swapped for the compatibility of the detected simulator; any other explicit
    // mode is kept.
    String toolCompat = invocation.getState().fToolCompat == ToolCompat.DVT ?
    	type.getToolCompat().toString() : invocation.getState().fToolCompat.toString();
    result.append("+dvt_init+" + toolCompat + lineSeparator);
    if (isProjectCompilationRoot(project, invocation)) {
      // Only added when the project folder is the compilation root; a null relative path leaves
      // the line out.
      String relativePath = relativeDirectory(project.getLocation(), logFile);
      if (relativePath != null) {
        result.append("+dvt_compilation_root+" + relativePath + lineSeparator);
      }
    }
    result.append(parameters.reuseText + lineSeparator);
    return result.toString();
  }

  private static boolean isProjectCompilationRoot(IProject project, Invocation invocation) {
    boolean isCompRoot = false;
    try {
      // An I/O failure such as a missing path is logged and counts as not being the root.
      isCompRoot = Files
          .isSameFile(project.getLocation().toFile().toPath(),
          Paths.get(invocation.getState().fCompilationRoot));
    } catch (IOException e) {
      DVTLogger.INSTANCE.logError(e);
    }
    return isCompRoot;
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
