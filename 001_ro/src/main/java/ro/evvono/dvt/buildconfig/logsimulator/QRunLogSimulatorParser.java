/*
 * Supplies the QRun parsing rules through a single enum instance: one multiline extraction pattern
 * and no cleanup replacements. parseLogFile hands the file to the shared scanFile default method,
 * passing the buffer limit and full-parsing flag from the tag parameters.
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
 * The log simulator parser used for QRun log file.
 */
public enum QRunLogSimulatorParser implements LogSimulatorParser {

	INSTANCE;

	/**
	 * Matches a line that starts with "qrun" followed by one or more spaces, and captures the rest
	 * of the line. For example, "qrun -f a.f -top tb\n" gives args "-f a.f -top tb". Because a
	 * closing newline is required, a last line with no newline is never matched.
	 */
	private static final List<Pattern> EXTRACTION_PATTERNS = Collections.unmodifiableList(Arrays.asList(
			Pattern.compile("^qrun +(?<" + LogSimulatorParser.ARGS_GROUP + ">.+?)\n", Pattern.MULTILINE)));

	/**
	 * Empty, so applyReplacements changes nothing for QRun unless the tag supplies its own
	 * replaceMap.
	 */
	private static final Map<Pattern, String> REPLACEMENT_PATTERNS = ImmutableMap.<Pattern, String> builder().build();

	@Override
	public LogSimulatorResult parseLogFile(LogSimulatorResult result, Path path, SimLogConfigParameters parameters,
			IProgressMonitor monitor) {
		this.scanFile(result, path, monitor, EXTRACTION_PATTERNS, parameters.maxSizeBuffer, parameters.fullParsing);
		// On cancellation the shared canceledResult is returned, but entries that scanFile has
		// already added remain in result.
		return monitor.isCanceled() ? LogSimulatorResult.canceledResult : result;

	}

	@Override
	public List<Pattern> getExtractionPatterns() {
		return EXTRACTION_PATTERNS;
	}

	@Override
	public Map<Pattern, String> getReplacementPatterns() {
		return REPLACEMENT_PATTERNS;
	}

  
  private static final List<Pattern> extractionPatterns = Collections.unmodifiableList(
      Arrays.asList(
             Pattern.compile( 
                 "^qrun +(?<"+ argsGroup +">.+?)\n"
                 , Pattern.MULTILINE
                 )
            
             )
      );
  private static final Map<Pattern, String> replacementPatterns = ImmutableMap.of();

}
