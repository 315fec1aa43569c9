package ro.evvono.dvt.startup.cli;

import java.util.List;
import java.util.Objects;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An interface for CLI Handler delegates.
 */
public interface ICliHandlerDelegate {

  /**
   * Returns the command identifier (first word after the CLI version).
   */
  String getCommandName();

  /**
   * Case-sensitive exact match on the command name; a delegate may override this to accept
   * aliases.
   */
  default boolean matches(String command) {
    return Objects.equals(command, getCommandName());
  }

  /**
   * Handle the command.
   * 
   * @param monitor the job monitor
   * @param result the builder collecting the command's output
   * @param cwd the working directory of the command
   * @param commandLine the command and its arguments
   * @throws DVTCliException if the command fails
   * @throws CoreException if a workspace operation fails
   */
  void
      handle(IProgressMonitor monitor, DVTCliHandlerV1.ResultBuilder result, String cwd, List<String> commandLine)
          throws DVTCliException, CoreException;

  /**
   * This command indicates whether the specific command is licensed.
   * 
   * @return true if the delegate's command is licensed and can be executed, false otherwise.
   */
  boolean isLicensed();

}
