/*
 * Command handler that asks the shared ChatManager instance to show blueprints; it needs no editor
 * or AI manager and returns null.
 */
package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.ai.ChatManager;

public class ShowBlueprintsHandler extends AbstractHandler {

	/**
	 * Public constant holding this command's id.
	 */
	public static final String ID = "ro.evvono.dvt.ai.ShowBlueprints";

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		ChatManager.INSTANCE.showBlueprints();

		return null;
	}

}
