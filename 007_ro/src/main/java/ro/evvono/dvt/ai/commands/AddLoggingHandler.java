/*
 * Command handler that ignores its event and delegates to the shared AIBlueprintsManager instance
 * to add logging, always returning null.
 */
package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.ai.AIBlueprintsManager;

public class AddLoggingHandler extends AbstractHandler{

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		AIBlueprintsManager.INSTANCE.addLogging();

		return null;
	}

}
