package ro.evvono.dvt.exploratory;

import java.io.IOException;
import java.io.Writer;

/**
 * Base reporter that holds the full and masked writers; writeReport and clear do nothing unless a
 * subclass overrides them.
 */
public abstract class XplReporter {

  /**
   * The interface to which the full report data is written
   * 
   * @see XplLogger#fullWriter
   */
  protected Writer fullWriter;

  /**
   * The interface to which the masked report data is written
   * 
   * @see XplLogger#maskedWriter
   */
  protected Writer maskedWriter;

  /**
   * Creates a new reporter for the given writers.
   * 
   * @param fullWriter
   *          the writer to which the full report data is written
   * @param maskedWriter
   *          the writer to which the masked report data is written
   */
  protected XplReporter(Writer fullWriter, Writer maskedWriter) {
    // Writers are used by reference and never closed here, so their owner is responsible for
    // closing them.
    this.fullWriter = fullWriter;
    this.maskedWriter = maskedWriter;
  }

  /** Writes the report data to their respective interfaces */
  public void writeReport() throws IOException {
    // NOP
  }

  /**
   * Deletes any reported data from underlying data structures, leaving the reporter ready for being reused.
   */
  public void clear() {
    // NOP
  }

}
