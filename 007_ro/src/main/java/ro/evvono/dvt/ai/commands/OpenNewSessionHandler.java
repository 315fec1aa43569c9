package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.ai.ChatManager;

/**
 * Handler for the Open New Session button in the Chat toolbar.
 * This class opens a new chat session in the AI Chat. 
 */
public class OpenNewSessionHandler extends AbstractHandler {
    /**
     * Command id, exposed so toolbar contributions and other code can refer to this command.
     */
    public static final String ID = "ro.evvono.dvt.ai.OpenNewSession";

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // Session creation is delegated entirely to the chat manager.
        ChatManager.INSTANCE.openNewSession();
        return null;
    }
}
