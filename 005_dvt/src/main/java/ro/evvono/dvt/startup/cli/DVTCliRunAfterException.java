package ro.evvono.dvt.startup.cli;

/**
 * Throwing this exception signals to the {@link DVTCliHandlerV1} that the given runnable must be
 * executed in a separate job after the current one finishes.
 */
public class DVTCliRunAfterException extends DVTCliException {
  private static final long serialVersionUID = 1L;

  private DVTCliRunnable fRunnable;

  public DVTCliRunAfterException(DVTCliRunnable runnable) {
    // A null message, so it is meant to be caught by the handler before any message is displayed.
    super(null);
    fRunnable = runnable;
  }

  public DVTCliRunnable getRunnable() {
    return fRunnable;
  }
}
