package ro.evvono.dvt.cli;

import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.startup.cli.DVTCliException;
import ro.evvono.dvt.startup.cli.DVTCliHandlerV1;
import ro.evvono.dvt.startup.cli.ICliHandlerDelegate;

/**
 * Base of the CLI handler delegates that take options: the arguments after the command name are
 * parsed against {@link #getOptions()} and handed over as a {@link CommandLine}; a command line
 * that does not fit the options fails with the parser's message. The command is licensed when
 * {@link #c()} says so.
 */
public abstract class AbstractCliHandlerDelegate implements ICliHandlerDelegate {

  /**
   * @return the options the command accepts
   */
  public abstract Options getOptions();

  /**
   * @return whether the command's licence is available
   */
  public abstract boolean c();

  /**
   * Handles the command with its parsed options.
   */
  public abstract void handle(IProgressMonitor monitor, DVTCliHandlerV1.ResultBuilder result, String cwd,
      CommandLine cmdLine) throws CoreException, DVTCliException;

  @Override
  public boolean isLicensed() {
    // Licensing is decided entirely by c().
    return c();
  }

  /**
   * commandLine must hold at least the command name. An empty list makes subList throw before any
   * parsing.
   */
  @Override
  public void handle(IProgressMonitor monitor, DVTCliHandlerV1.ResultBuilder result, String cwd,
      List<String> commandLine) throws DVTCliException, CoreException {
    // The first element is the command name; only the arguments after it are options.
    List<String> arguments = commandLine.subList(1, commandLine.size());
    CommandLine cmdLine;
    try {
      // Undeclared options, or required ones that are missing, raise ParseException. Arguments
      // that are not options end up in the CommandLine's args.
      cmdLine = new DefaultParser().parse(getOptions(), arguments.toArray(new String[arguments.size()]));
    } catch (ParseException e) {
      // Only the parser's message is kept, prefixed with the command name. The ParseException
      // itself is not attached.
      throw new DVTCliException(getCommandName() + ": " + e.getMessage());
    }
    // monitor, result and cwd pass to the subclass's handler unchanged.
    handle(monitor, result, cwd, cmdLine);
  }
}
