/*
 * Command handler that, once the AI manager is available, asks its host core to create a new
 * blueprint.
 */
package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;

import ro.evvono.dvt.ai.AIManager;

public class CreateNewBlueprintHandler extends AbstractHandler {

    public static final String ID = "ro.evvono.dvt.ai.createNewBlueprint";
    
    @Override
    public Object execute(ExecutionEvent event) {
        // The call is chained on the instance future rather than awaited, so execute returns
        // before creation runs.
        AIManager.getInstance()
                .thenAccept(aiManager -> aiManager
                        .getHost()
                        .getCore()
                        .createNewBlueprint());
        
        return null;
    }
    
}
