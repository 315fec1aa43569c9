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
 * Interface for the log parser implementations 
 * For each simulator vendor, a separate parser implementation is provided 
 * 
 */
public interface LogSimulatorParser {

  /**
   * Every extraction pattern must define this named group, because matchPatterns reads it from
   * each match.
   */
  public static final String argsGroup = "args";
  public static final int readChunkSize = 250_000;
  
  public LogSimulatorResult parseLogFile(LogSimulatorResult result,
      final Path path, SimLogConfigParameters parameters, IProgressMonitor monitor);

  public List<Pattern> getExtractionPatterns();

  public Map<Pattern, String> getReplacementPatterns();

  /**
   * Because reading whole file into a string can lead to poor performance or
   * <code>OutOfMemory</code> this reads chunks of file at a time and stops
   * when @param bufferSize is reached (unless scanAll is set) or end of file of cancel button is
   * pressed.
   * 
   * @param result string buffer output parameter, containing the concatenated lines of the match
   * @param path file path to be analyzed
   * @param monitor
   * @param pattern to be matched
   * @param bufferSize
   * @param scanAll flag for stopping at first match or not
   */
  default void scanFile(LogSimulatorResult result, final IPath path, IProgressMonitor monitor,
		  List<Pattern> pattern, long bufferSize, boolean scanAll) {
    // Text that has been matched is cut from the buffer, so the unmatched tail carries into the
    // next chunk and a directive split across two reads can still match.
    try (BufferedReader br = new BufferedReader(new FileReader(path.toOSString()))) {
    	char cbuf[] = new char[readChunkSize];
    	StringBuilder sb = new StringBuilder();
    	int read;
    	while ((read = br.read(cbuf)) != -1) {
    		sb.append(cbuf, 0, read);
    		if (monitor.isCanceled()) {
        		return;
        	}
    		// Without fullParsing the scan stops once about bufferSize characters are held
    		// unmatched, and a message asks for a larger buffer.
    		if (!scanAll && sb.length() >= bufferSize ) {
                result.addMessage("# The parsing log file process stopped after reading " + sb.length()
                	+ "bytes, try to increase the max size of buffer using +dvt_simlog_max_size_buffer+<size in MB>.");
                return;
            }
    		final int matchEnd = this.matchPatterns(path, pattern, sb, result, scanAll, monitor);
            if (matchEnd == -1) {
            	return;
            } else if (matchEnd == 0) {
                // no match so far.
                // This could lead to having a match in the next chunk
                continue;
            }
            // When the match end lies past the buffer the whole buffer is cleared; otherwise only
            // the consumed prefix is removed.
            if (sb.length() < matchEnd) {
                // if this is last chunk we have full match
                sb.setLength(0);
            } else {
                sb.delete(0, matchEnd);
            }
        }
    } catch (FileNotFoundException e) {
      DVTLogger.INSTANCE.logError(e);
    } catch (IOException e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }
  
  /**
   * Match first pattern that has at least one result. If none has at least one
   * result it returns 0. If scanAll is not set it returns -1 after the first match.
   * 
   * @param file
   *          for adding the path to the result
   * @param pattern
   *          to search in string
   * @param string
   *          buffer containing the read section from file
   * @param result
   *          receives the matched directives that will eventually be passed to Build
   *          extension
   * @param scanAll
   *          flag for collecting all matches or stopping at the first one
   * @param monitor
   * @return end index of final match, -1 if first match is sufficient or 0 if no
   *         match is complete
   */
  default int matchPatterns(IPath file, List<Pattern> pattern,
      StringBuilder string, LogSimulatorResult result,
      boolean scanAll, IProgressMonitor monitor) {
    // Patterns are tried in order, and the first one with any match wins; later patterns are not
    // tried on this chunk.
    for (Pattern p : pattern) {
      Matcher m = p.matcher(new CancellableCharSequence(string, monitor));
      int matchedEnd = 0;
      // Each match adds a new output entry for the file that holds the text of the args group.
      while (m.find()) {
        // each match starts a new output entry for the file
        result.addPath(file);
        // append every match or directive to the result
        result.appendLineToLast(m.group(argsGroup));
        matchedEnd = m.end();
        if (!scanAll) {
          // Minus one tells scanFile to stop reading after this first match.
          matchedEnd = -1;
          break;
        }
      }
      if (matchedEnd != 0) {
        return matchedEnd;
      }
    }
    return 0;
  }
  
  /**
   * Applies scanFile using the user specified patterns 
   * 
   * @param result log simulation result to fill
   * @param path file path to be analyzed
   * @param parameters scanner parameters holding the user specified patterns
   * @param monitor
   * @return log simulation result
   */
  default LogSimulatorResult parseWithUserPatterns(LogSimulatorResult result,
	      final Path path, SimLogConfigParameters parameters, IProgressMonitor monitor) {
	    scanFile(result, path, monitor,
	        parameters.userSpecifiedPatterns, parameters.maxSizeBuffer, parameters.fullParsing);
	    if (monitor.isCanceled()) {
	      return LogSimulatorResult.canceledResult;
	    }
	    return result;
	  }
}
