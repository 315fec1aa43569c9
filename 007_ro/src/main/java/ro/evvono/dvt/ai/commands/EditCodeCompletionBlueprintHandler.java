package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;

import ro.evvono.dvt.ai.AIManager;

/**
 * Handler for the context menu Edit Code Completion Blueprint command.
 */
public class EditCodeCompletionBlueprintHandler extends AbstractHandler {

    /**
     * Executes the edit code completion blueprint command. 
     *
     * @param event The execution event from the command handler.
     * @return Always returns null.
     */
    @Override
    public Object execute(ExecutionEvent event) {
        // The edit runs only after the manager future completes. Execute itself returns at once.
        AIManager.getInstance().thenAccept(aiManager -> {
            aiManager.getHost().getCore().editCodeCompletionBlueprint();
        });

        return null;
    }
}
