/*
 * Eclipse command handler that starts a new session through the blueprints manager singleton; it
 * keeps the inherited enablement and returns null.
 */
package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.ai.AIBlueprintsManager;

public class StartNewSessionFromBlueprintHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		AIBlueprintsManager.INSTANCE.startNewSession();
		return null;
	}
}
