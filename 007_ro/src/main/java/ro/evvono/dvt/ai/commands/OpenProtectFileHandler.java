package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.ai.AIUtils;

/**
 * Handler for the context menu open Protect File command.
 * This class presents a list with predefined AI protected files and opens the selected one read
 * only.
 */
public class OpenProtectFileHandler extends AbstractHandler {
  /**
   * Executes the open Protect File command. Presents a list with predefined AI protected files and
   * opens the selected one, protected, in the text editor.
   *
   * @param event The execution event from the command handler.
   * @return Always returns null.
   * @throws ExecutionException If an error occurs while executing the command.
   */
  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    // The argument 0 is passed unchanged. The file choice and read-only opening happen inside the
    // utility.
    AIUtils.getInstance()
        .openProtectFile(0);

    return null;
  }
}
