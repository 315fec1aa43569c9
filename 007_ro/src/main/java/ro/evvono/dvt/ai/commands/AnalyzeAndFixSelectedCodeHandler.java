/*
 * Command handler that ignores its event and forwards to the shared AIBlueprintsManager instance
 * to analyze and fix the selected code, returning null.
 */
package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.ai.AIBlueprintsManager;

public class AnalyzeAndFixSelectedCodeHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		AIBlueprintsManager.INSTANCE.analyzeAndFixSelectedCode();

		return null;
	}

}
