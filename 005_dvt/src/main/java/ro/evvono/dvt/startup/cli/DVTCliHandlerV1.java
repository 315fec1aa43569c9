/*
 * Runs one version-1 CLI command inside a workspace job and returns its collected text output. The
 * working directory and an optional -silent flag are stripped first. The job then either lists the
 * commands or hands the rest to the first matching registered delegate. Every outcome, errors
 * included, goes into one shared ResultBuilder rather than into the job status. A delegate can
 * throw DVTCliRunAfterException to queue a follow-up runnable, which runs in a second job after
 * the first has been joined.
 */
package ro.evvono.dvt.startup.cli;

import static ro.evvono.dvt.startup.cli.CliConstants.CLI_JOB_INTERRUPTED_ERROR;
import static ro.evvono.dvt.startup.cli.CliConstants.CLI_VERSION;
import static ro.evvono.dvt.startup.cli.CliConstants.CLI_WITH_VERSION;
import static ro.evvono.dvt.startup.cli.CliConstants.ERROR_PREFIX;
import static ro.evvono.dvt.startup.cli.CliConstants.INFO_PREFIX;
import static ro.evvono.dvt.startup.cli.CliConstants.JOB_NAME;
import static ro.evvono.dvt.startup.cli.CliConstants.JOB_NAME_POST_COMMAND;
import static ro.evvono.dvt.startup.cli.CliConstants.WARNING_PREFIX;

import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.startup.core.DVTLogger;

public class DVTCliHandlerV1 {

  private static final String COMMANDS = "commands";
  private static final String UNEXPECTED_ERROR_MESSAGE =
      "An unexpected error occurred. Please submit an issue report!";
  /**
   * Set inside the first job and read only after join returns.
   */
  private DVTCliRunnable fRunAfter;

  /**
   * Example output: "DVT CLI v1 commands:", a blank line, then one delegate command name per line.
   */
  public String getCommandList() {
    return CLI_WITH_VERSION + " " + COMMANDS + ":" + System.lineSeparator() + System.lineSeparator()
        + getDelegateCommandList();
  }

  /**
   * A helper class for a more linear command execution.
   *
   */
  public static class ResultBuilder {

    /**
     * When true, info and warning lines are dropped; errors and raw appends are always kept.
     */
    private boolean fSilent;

    private StringBuilder fResult = new StringBuilder();

    public void setSilent(boolean silent) {
      fSilent = silent;
    }

    public ResultBuilder appendInfo(String info) {
      if (!fSilent) {
        fResult.append(INFO_PREFIX + info + System.lineSeparator());
      }
      return this;
    }

    public ResultBuilder appendError(String error) {
      fResult.append(ERROR_PREFIX + error + System.lineSeparator());
      return this;
    }

    public ResultBuilder appendWarning(String warning) {
      if (!fSilent) {
        fResult.append(WARNING_PREFIX + warning + System.lineSeparator());
      }
      return this;
    }

    public ResultBuilder append(String str) {
      fResult.append(str);
      return this;
    }

    @Override
    public String toString() {
      return fResult.toString();
    }
  }

  /**
   * Collects output from both jobs. DVTCliHandler creates a new handler for each command, so
   * silent mode and output don't carry over between commands.
   */
  private final ResultBuilder fResult = new ResultBuilder();

  /**
   * Submits the command to a job and waits until it finishes. If the command requested a follow-up
   * runnable, it is executed afterwards in a separate job, which is also waited for.
   * 
   * @param commandLine the working directory followed by the command and its arguments
   * @return the collected result of the command
   */
  public String handleCommand(final List<String> commandLine) {
    // The working directory is expected as the first element. An empty list, or one holding only
    // the directory, yields empty output and no job is scheduled.
    if (commandLine.isEmpty()) {
      return "";
    }
    // assuming there is at least one element in the list!
    final String cwd = commandLine.get(0);
    commandLine.remove(0);
    if (commandLine.isEmpty()) {
      return "";
    }
    // enable silent mode
    if (Objects.equals(commandLine.get(0), "-silent")) {
      fResult.setSilent(true);
      commandLine.remove(0);
    }
    final String commandString = String.join(" ", commandLine);
    // The doubled quotes in the pattern print as single quotes, e.g. "DVT CLI v1: 'build all'".
    final String jobName = MessageFormat.format(JOB_NAME, commandString);
    WorkspaceJob cliJob = new WorkspaceJob(jobName) {
      @Override
      public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
        monitor.beginTask(jobName, IProgressMonitor.UNKNOWN);
        try {
          if (Objects.equals(commandLine.get(0), COMMANDS)) {
            fResult.appendInfo(getCommandList());
          } else {
            boolean handled = false;

            for (ICliHandlerDelegate delegate : CliExtensionRegistry
                .getDelegates(CliConstants.CLI_VERSION)) {
              // The first matching delegate wins. An unlicensed match still counts as handled, so
              // it reports a license error instead of "Unknown command".
              if (delegate.matches(commandLine.get(0))) {
                if (delegate.isLicensed()) {
                  delegate.handle(monitor, fResult, cwd, commandLine);
                } else {
                  fResult
                      .appendError("License not available for this command. Check the DVT UI for "
                          + "details.");
                }
                handled = true;
                break;
              }
            }

            if (!handled) {
              fResult.appendError("Unknown command: " + commandString);
            }
          }
        } catch (DVTCliRunAfterException e) {
          // This catch must come before the DVTCliException one because it is a subclass; its null
          // message is not reported.
          fRunAfter = e.getRunnable();
        } catch (DVTCliException e) {
          fResult.appendError(e.getMessage());
        } catch (Exception e) {
          // Other failures are reported with their message, or a generic text when it is null, and
          // they are logged.
          String message =
              (e.getMessage() != null) ? e.getMessage() : UNEXPECTED_ERROR_MESSAGE;
          fResult.appendError(message);
          DVTLogger.INSTANCE.logError(e);
        }
        // The job always ends OK; success or failure is conveyed only through fResult.
        return Status.OK_STATUS;
      }
    };
    cliJob.setUser(true);
    cliJob.schedule();

    try {
      // Blocks the calling thread until the job finishes. If interrupted, an error line is added
      // and the follow-up step still runs.
      cliJob.join();
    } catch (InterruptedException e) {
      fResult.appendError(CLI_JOB_INTERRUPTED_ERROR);
    }

    if (fRunAfter != null) {
      // A plain Job rather than a WorkspaceJob, so the follow-up does not run as one workspace
      // operation.
      Job runAfterJob =
          new Job(MessageFormat.format(JOB_NAME_POST_COMMAND, fRunAfter.getDescription())) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
              try {
                fRunAfter.run(monitor, fResult);
              } catch (DVTCliException e) {
                fResult.appendError(e.getMessage());
              }
              return Status.OK_STATUS;
            }
          };
      runAfterJob.setUser(true);
      runAfterJob.schedule();
      try {
        runAfterJob.join();
      } catch (InterruptedException e) {
        fResult.appendError(CLI_JOB_INTERRUPTED_ERROR);
      }
    }

    // Return result
    return fResult.toString();
  }

  /**
   * Return the list of available commands by listing the delegates.
   */
  private String getDelegateCommandList() {
    StringBuilder result = new StringBuilder();
    for (ICliHandlerDelegate delegate : CliExtensionRegistry
        .getDelegates(CliConstants.CLI_VERSION)) {
      result.append(delegate.getCommandName()).append(System.lineSeparator());
    }
    return result.toString();
  }

  /**
   * The list must not be empty, since its first element is read unconditionally; only an exact
   * CLI_VERSION match passes.
   */
  public static boolean checkVersion(List<String> commandLine) {
    return CLI_VERSION.equals(commandLine.get(0));
  }
}
