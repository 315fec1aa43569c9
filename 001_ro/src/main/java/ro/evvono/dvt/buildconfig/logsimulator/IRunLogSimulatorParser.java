package ro.evvono.dvt.buildconfig.logsimulator;

import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.buildconfig.BuildConfigParser.SimLogConfigParameters;

/**
 * Parser for log files from IRuns
 * 
 */
public enum IRunLogSimulatorParser implements LogSimulatorParser {

  INSTANCE;

  /**
   * Three or four capitals after a space, the same prefix the extraction pattern expects before
   * "irun".
   */
  private static final String simulatorNamePattern= " ([A-Z]{3,4})";

  // Names are not anchored as we assume the log file is written (copied), so that each line is
  // preceeded by some tabulation and time information
  // Each directive is terminated by whitespace followed by "User" or "The"
  private static final List<Pattern> extractionPatterns = Collections.unmodifiableList(
      Arrays.asList(
             Pattern.compile(
                 "( ([A-Z]{3,4})\\s+irun)"
                     + "(?<"  + argsGroup + ">.*?)"
                     + "(\\s+(User|The))" , 
                 Pattern.DOTALL 
                 )
                     
             )
      );
  /**
   * Removes each line that starts with two or more tabs, together with its line breaks, from every
   * output.
   */
  private static final Map<Pattern, String> replacementPatterns = ImmutableMap.of(
      Pattern.compile("\t\t+.*[\n\r]+"), ""
      );
  
  /**
   * A cancel during scanning returns the shared canceledResult rather than the partly filled
   * result.
   */
  @Override
  public LogSimulatorResult parseLogFile(LogSimulatorResult result,
      final Path path, SimLogConfigParameters parameters, IProgressMonitor monitor) {
    scanFile(result, path, monitor,
        extractionPatterns, parameters.maxSizeBuffer, parameters.fullParsing);
    if (monitor.isCanceled()) {
      return LogSimulatorResult.canceledResult;
    }
    return result;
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
