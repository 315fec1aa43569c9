package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.ai.AIManager;

/**
 * Handler used to update the model information.
 */
public class UpdateModelInformationHandler extends AbstractHandler {

	/**
	 * Updates the model information once the AI manager is available.
	 */
	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		// The update is deferred until the manager is available; execute returns null without
		// waiting for it.
		AIManager.getInstance().thenAccept(aiManager -> aiManager.getHost().getCore().updateModelInformation());
		return null;
	}
}
