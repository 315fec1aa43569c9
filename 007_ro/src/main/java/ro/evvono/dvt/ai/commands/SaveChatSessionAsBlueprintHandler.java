package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.ai.ChatManager;

/**
 * Handler for the Save Chat Session as Blueprint command available on the Chat View toolbar.
 * This class saves the current chat session as a blueprint. 
 */
public class SaveChatSessionAsBlueprintHandler extends AbstractHandler {
    /**
     * Command id, exposed so the Chat View toolbar and other code can refer to this command.
     */
    public static final String ID = "ro.evvono.dvt.ai.SaveChatSessionAsBlueprint";

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
    
        // Reading and saving the current session are both done by the chat manager.
        ChatManager.INSTANCE.saveCurrentSessionAsBlueprint();
        return null;
    }
}
