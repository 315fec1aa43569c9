/*
 * Checked exception whose message a CLI command reports as an error line.
 */
package ro.evvono.dvt.startup.cli;

public class DVTCliException extends Exception {
  private static final long serialVersionUID = 1L;

  public DVTCliException(String message) {
    super(message);
  }
}
