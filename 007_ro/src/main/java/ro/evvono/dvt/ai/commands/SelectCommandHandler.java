package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.ai.AICommandPicker;

/**
 * Handler for the Chat "/" select command button.
 * This class opens the AI Chat Command picker and inject the selected command text into the Chat
 * Prompt.
 */
public class SelectCommandHandler extends AbstractHandler {
    /**
     * Command id, exposed so the Chat toolbar "/" button can refer to this command.
     */
    public static final String ID = "ro.evvono.dvt.ai.SelectCommand";
    
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // The picker handles both the selection and inserting the chosen text into the prompt.
        AICommandPicker.INSTANCE.selectCommand();
        return null;
    }
}
