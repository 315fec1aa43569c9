package ro.evvono.dvt.exploratory;

import antlr.Token;

import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 * Base logger for explorations whose hooks all do nothing by default; subclasses override only the
 * ones they need.
 */
public abstract class XplLogger {

  /** The states in which an editor can be during an exploration */
  public enum ExploreState {

    /** The input has been filtered by path */
    PATH_SKIPPED,

    /** The input is being explored */
    Exploring,

    /** The input has been skipped because it is read-only */
    READ_ONLY_SKIP,

    /** The input has been filtered by content */
    CONTENT_FILTERED

  }

  /** Formats hour information for writing to logs */
  protected SimpleDateFormat timeFormat;

  /** Formats date information for writing to logs */
  protected SimpleDateFormat dateFormat;

  /** The interface to which the full log data is written */
  protected Writer fullWriter;

  /** The interface to which a masked log is written */
  protected Writer maskedWriter;

  /** Creates a new logger writing to the given full and masked writers. */
  protected XplLogger(Writer fullWriter, Writer maskedWriter) {
    this.fullWriter = fullWriter;
    this.maskedWriter = maskedWriter;
    this.timeFormat = new SimpleDateFormat("HH:mm:ss");
    // Same pattern as the log directory timestamp in XPLUtilCommon.
    this.dateFormat = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
  }

  /** Write any pre-exploration log contributor information */
  public void logContributors(List<IExploratoryCommandContributor> contributors) {
    // NOP
  }

  /** Write any pre-exploration info */
  public void start() {
    // NOP
  }

  /** Specifies the interfaces to which the full and masked data should be written */
  public void setWriters(Writer fullWriter, Writer maskedWriter) {
    // NOP
  }

  /** Write any post-exploration info */
  public void logDuration(long duration) throws IOException {
    // NOP
  }

  /** Logs the exploration state of the given editor info */
  public void logState(IExploratoryCommandContributor contributor, EditorInfoWrapper editorInfo, int lineFrom, int lineTo,
      ExploreState reason) throws IOException {
    // NOP
  }

  /** Write any resulting data. */
  public void logCommandResult(Token token, IFile targetFile, String value,
      BaseExplorationCommandCommon.TriggeredFunctionalityResult result, long elapsedNanosTime) throws IOException {
    // NOP
  }

  /** Write any resulting data for the given file. */
  public void logFile(EditorInfoWrapper editorInfo, IExploratoryCommandContributor contributor)
      throws IOException {
    // NOP
  }

  /** Write statistics for this exploration run. */
  public void writeReport() throws IOException {
    // NOP
  }

  /** Clears any resources held by this logger */
  public void clear() throws IOException {
    // NOP
  }

  /** Close any output interfaces used to save the logs */
  public void close() {
    // NOP
  }

  /**
   * Returns a formatted string in the form path@line,column for the specified file path and its
   * corresponding indices
   */
  protected static String formatLocation(int line, int col, String path) {
    // Line and column are written as given, with no conversion between 0-based and 1-based
    // numbering.
    return new StringBuilder().append(path).append('@').append(line).append(',').append(col).toString();
  }

  /** Utility function for filling a word of the specified length with x */
  protected static String maskOf(int length) {
    // A negative length throws NegativeArraySizeException; zero yields an empty string.
    char[] mask = new char[length];
    Arrays.fill(mask, 'x');
    return new String(mask);
  }

}
