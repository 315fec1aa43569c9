package ro.evvono.dvt.startup.cli;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This is a simple interface meant to work with the DVT CLI.
 */
public interface DVTCliRunnable {

  /**
   * Executes the given job to a job monitor, layers the result to the builder (can be used in the
   * greater job context) and can also throw any encountered exceptions.
   * 
   * @param monitor the job monitor
   * @param result a result builder for layering the result as feedback
   * @throws DVTCliException if the execution fails
   */
  void run(IProgressMonitor monitor, DVTCliHandlerV1.ResultBuilder result)
      throws DVTCliException;

  /**
   * @return the job description
   */
  String getDescription();
}
