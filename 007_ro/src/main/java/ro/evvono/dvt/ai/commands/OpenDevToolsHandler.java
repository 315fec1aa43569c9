package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.ai.AIManager;
import ro.evvono.dvt.ai.ui.browser.BrowserUtils;

/**
 * Handler for the context menu Open DevTools command.
 * This class opens the browser's developer tools used by the AI webview.
 */
public class OpenDevToolsHandler extends AbstractHandler {

    /**
     * Executes the open developer tools command.
     *
     * @param event The execution event from the command handler.
     * @return Always returns null.
     * @throws ExecutionException If an error occurs while executing the command.
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // The browser is read from the manager inside the callback, so developer tools can open
        // only after the manager exists.
        AIManager.getInstance().thenAccept(aiManager -> {
            BrowserUtils.INSTANCE.openDevTools(aiManager.getBrowser());
        });
        return null;
    }

}
