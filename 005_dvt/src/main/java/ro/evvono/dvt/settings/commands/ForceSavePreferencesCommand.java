/*
 * Handles an Eclipse command by asking the shared preferences manager singleton to save its
 * preferences; it keeps no state and reads nothing from the event.
 */
package ro.evvono.dvt.settings.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.settings.DVTSPreferencesManager;

/**
 * Forces the preferences to be saved.
 */
public class ForceSavePreferencesCommand extends AbstractHandler {

    /**
     * Constructor.
     */
    public ForceSavePreferencesCommand() {
        // Nothing to do!
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        DVTSPreferencesManager.INSTANCE.savePreferences();
        // The handler has no result to report, so every invocation returns null to the command
        // framework.
        return null;
    }
}
