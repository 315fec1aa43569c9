package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.ai.AIBlueprintsManager;

/**
 * Command handler that fixes the code selected in the editor.
 */
public class FixSelectedCodeHandler extends AbstractHandler {

  /**
   * {@inheritDoc}
   */
  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {

    // perform action
    AIBlueprintsManager.INSTANCE.analyzeAndFixSelectedCode();

    // return nothing
    return null;
  }

}
