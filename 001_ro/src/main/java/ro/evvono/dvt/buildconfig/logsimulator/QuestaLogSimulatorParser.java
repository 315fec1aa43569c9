/*
 * Extracts QuestaSim compile command arguments from a log. Two patterns go to scanFile from
 * LogSimulatorParser, which fills the given result. If the monitor reports cancellation
 * afterwards, the shared canceled instance is returned instead of the filled result.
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

import ro.evvono.dvt.buildconfig.BuildConfigParser.SimLogConfigParameters;

/**
 * Parser for log files from QuestaSim
 * 
 */
public enum QuestaLogSimulatorParser implements LogSimulatorParser {

	INSTANCE;
	
  /**
   * Not anchored, so "vcom" or "vlog" inside a longer word also matches; lazy .+? ends the capture
   * at the first newline after one character, e.g. "vlog -sv a.sv\n" captures " -sv a.sv".
   */
  private static final List<Pattern> extractionPatterns = Collections.unmodifiableList(
      Arrays.asList(
             Pattern.compile( 
                 "vcom"+"(?<"+argsGroup+">.+?)" + "\n"
                 , Pattern.DOTALL
                 ),
             Pattern.compile(
                 "vlog"+"(?<"+argsGroup+">.+?)" + "\n"
                 , Pattern.DOTALL
                 )
             )
      );
  /**
   * No replacement rules are defined for this format.
   */
  private static final Map<Pattern, String> replacementPatterns = ImmutableMap.of();

  @Override
  public LogSimulatorResult parseLogFile(LogSimulatorResult result,
      final Path path, SimLogConfigParameters parameters, IProgressMonitor monitor) {
    scanFile(result, path, monitor,
        extractionPatterns, parameters.maxSizeBuffer, parameters.fullParsing);
    // Checked after scanning, so a cancelled run discards whatever partial output was collected.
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
