/*
 * Command handler that ignores its event and forwards to the shared AIBlueprintsManager instance
 * to generate coverage, returning null afterwards.
 */
package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.ai.AIBlueprintsManager;

public class GenerateCoverageHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		AIBlueprintsManager.INSTANCE.generateCoverage();
		return null;
	}

}
