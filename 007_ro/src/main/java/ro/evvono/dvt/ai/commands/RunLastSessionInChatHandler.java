/*
 * Focuses the chat and then starts a new session cloned from the last one, targeting the chat,
 * once the AI manager is available; failures in that chain are logged.
 */
package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.ai.AIManager;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.ChatManager;
import ro.evvono.dvt.ai.model.params.StartNewSessionParams;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Handler for the Run Last Session in Chat command.
 * This class runs a clone of the last session in the Chat view. 
 */
public class RunLastSessionInChatHandler extends AbstractHandler {
    public static final String ID = "ro.evvono.dvt.ai.RunLastSessionInChat";

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // The returned future is not awaited, so execute returns null before any of this runs.
        AIManager.getInstance().thenAccept(aiManager -> {
            ChatManager.INSTANCE.focusChat();
            
            var newSessionParams = new StartNewSessionParams();
            newSessionParams.type = "clone-last-session";
            newSessionParams.target = "chat";
            
            // The session start is wrapped in a progress task labelled for sending a message.
            AIUtils.getInstance().runTaskWithProgress(
                    () -> aiManager.getHost().getCore().startNewSession(newSessionParams),
                    "Sending message...", 2500L);
        }).exceptionally(ex -> {
            // Errors from getting the manager or from the chained step end up here; they are
            // logged, and the chain then completes with null.
            DVTLogger.INSTANCE.logError(ex);
            return null;
        });
        
        return null;
    }
}
