/*
 * Eclipse command handler that asks the AI manager's host core to recompute the language models.
 */
package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.ai.AIManager;

/**
 * This command recomputes the language model configuration.
 */
public class UpdateLanguageModelConfigurationHandler extends AbstractHandler {
	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		// getInstance yields a future, so recomputation runs only once it completes normally, and
		// execute returns without waiting.
		AIManager.getInstance().thenAccept(aiManager -> aiManager.getHost().getCore().recomputeModels());
		return null;
	}
}
