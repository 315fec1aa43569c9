/*
 * Command handler that, once the AI manager is available, asks its host core to create a new
 * problem-autocorrect blueprint.
 */
package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;

import ro.evvono.dvt.ai.AIManager;

public class CreateNewProblemAutocorrectBlueprintHandler extends AbstractHandler {
  
@Override
public Object execute(ExecutionEvent event) {
    // This does not block: creation happens when the instance future completes.
    AIManager.getInstance()
            .thenAccept(aiManager -> aiManager
                    .getHost()
                    .getCore()
                    .createNewProblemAutocorrectBlueprint());
    
    return null;
}
}
