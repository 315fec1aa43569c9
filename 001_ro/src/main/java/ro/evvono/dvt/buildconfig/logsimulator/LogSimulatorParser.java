package ro.evvono.dvt.buildconfig.logsimulator;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.buildconfig.BuildConfigParser.SimLogConfigParameters;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Provide all the functionality for a log simulator parser
 */
public interface LogSimulatorParser {

	/**
	 * Extraction patterns must declare a named group with this name; matchPatterns reads only that
	 * group.
	 */
	String ARGS_GROUP = "args";
	/**
	 * Characters read per chunk; bufferSize limits the total accumulated text, not this chunk.
	 */
	int MAX_CHUNK_SIZE = 250000;

	/**
	 * The SimLog content is scanned using a reader.
	 *
	 * @param logSimulator the result where parsed entries are added
	 * @param path the path of the log file
	 * @param parameters the parameters for the +dvt+simLog+ tag
	 * @param monitor the {@link IProgressMonitor}
	 *
	 * @return the {@link LogSimulatorResult result}
	 */
	LogSimulatorResult parseLogFile(LogSimulatorResult logSimulator, Path path, SimLogConfigParameters parameters,
			IProgressMonitor monitor);

	/**
	 * Returns the regex patterns to be used for extraction of the compilation
	 * /elaboration options from the simulator output. These patterns must use
	 * a group called "args" which contains the actual arguments, the rest is
	 * ignored.
	 *
	 * @return an unmodifiable list of patterns used to extract the arguments
	 */
	List<Pattern> getExtractionPatterns();

	/**
	 * Returns the patterns to be removed from the extracted arguments string.
	 *
	 * @return an unmodifiable map of the patterns used to cleanup the
	 *         arguments, mapping from pattern to replacement string. Can also
	 *         be an empty map.
	 */
	Map<Pattern, String> getReplacementPatterns();

	/**
	 * Scan a file using a given list of patterns and add the result entries
	 * to the given {@link LogSimulatorResult}.
	 *
	 * @param result the result where parsed objects will be added.
	 * @param path the file which will be parsed.
	 * @param monitor the progress monitor.
	 * @param patterns the list of patterns to be searched.
	 * @param bufferSize the max size of the buffer to use for processing
	 *            data.
	 * @param fullParsing a boolean value indicating if the entire log file
	 *            should be scan.
	 */
	default void scanFile(LogSimulatorResult result, IPath path, IProgressMonitor monitor, List<Pattern> patterns,
			long bufferSize, boolean fullParsing) {
		try (BufferedReader reader = new BufferedReader(new FileReader(path.toOSString()))) {
			char[] buffer = new char[MAX_CHUNK_SIZE];
			StringBuilder sb = new StringBuilder();
			int read;
			while ((read = reader.read(buffer)) != -1) {
				sb.append(buffer, 0, read);

				// Check if the monitor was canceled
				if (monitor.isCanceled()) {
					return;
				}

				// Without full parsing the scan gives up once the unconsumed buffer reaches
				// bufferSize, after adding a message to the result.
				if (!fullParsing && (sb.length() >= bufferSize)) {
					result.addMessage("# The parsing log file process stopped after reading " + sb.length()
							+ "bytes, try to increase the max size of buffer using +dvt_simlog_max_size_buffer+<size in MB>.");
					return;
				}

				// Text after the last match is kept and joined with the next chunk, so a match
				// split across chunk boundaries can still be found.
				int lastcharpos = matchPatterns(path, patterns, sb, result, fullParsing, monitor);

				if (lastcharpos == -1) {
					return;
				} else if (lastcharpos == 0) {
					continue;
				}

				if (sb.length() < lastcharpos) {
					sb.setLength(0);
				} else {
					sb.delete(0, lastcharpos);
				}
			}
		} catch (FileNotFoundException e) {
			DVTLogger.INSTANCE.logError(e);
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Attempts a regex match on a {@link StringBuilder} buffer for a list of
	 * patterns.
	 *
	 * @param path the file which is parsed.
	 * @param patterns the patterns to be used.
	 * @param sb where the pattern are used (buffer).
	 * @param result the {link LogSimulatorResult} where valid entries are added
	 * @param fullParsing whether all matches should be collected instead of
	 *            only the first one.
	 * @param monitor the progress monitor.
	 *
	 * @return the last char position where the matched pattern ends, -1 if
	 *         fullParsing is false and a pattern matched, or 0 if no pattern
	 *         matched the buffer content.
	 */
	default int matchPatterns(IPath path, List<Pattern> patterns, StringBuilder sb, LogSimulatorResult result,
			boolean fullParsing, IProgressMonitor monitor) {
		// Patterns are tried in list order; the first one with any match decides the consumed
		// length, and later patterns are not tried on this buffer.
		for (Pattern pattern : patterns) {
			Matcher matcher = pattern.matcher(new CancellableCharSequence(sb, monitor));
			int lastcharpos = 0;
			while (matcher.find()) {
				result.addPath(path);
				result.appendLineToLast(matcher.group(ARGS_GROUP));
				lastcharpos = matcher.end();
				if (!fullParsing) {
					// Without full parsing only the first match is kept and scanning of the file
					// stops.
					return -1;
				}
			}
			if (lastcharpos != 0) {
				return lastcharpos;
			}
		}
		return 0;
	}

	/**
	 * The SimLog content is scanned using a reader using the
	 * user-specified patterns.
	 *
	 * @param result where result is written
	 * @param path the path of the log file
	 * @param parameters the parameters for the +dvt+simLog+ tag, including
	 *            the user-specified patterns
	 * @param monitor the {@link IProgressMonitor}
	 *
	 * @return the {@link LogSimulatorResult result}
	 */
	default LogSimulatorResult parseWithUserPatterns(LogSimulatorResult result, Path path,
			SimLogConfigParameters parameters, IProgressMonitor monitor) {
		this.scanFile(result, path, monitor, parameters.userSpecifiedPatterns, parameters.maxSizeBuffer,
				parameters.fullParsing);
		// On cancel a shared canceled result is returned instead of the one that was passed in.
		return monitor.isCanceled() ? LogSimulatorResult.canceledResult : result;
	}


  /**
   * Every extraction pattern must define this named group, because matchPatterns reads it from
   * each match.
   */
  public static final String argsGroup = "args";
  public static final int readChunkSize = 250_000;

}
