/*
 * Command handler that, after the AI manager becomes available, asks its host core to create a new
 * Verissimo autocorrect blueprint, returning null immediately.
 */
package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;

import ro.evvono.dvt.ai.AIManager;

public class CreateNewVerissimoAutocorrectBlueprintHandler extends AbstractHandler {
	@Override
	public Object execute(ExecutionEvent event) {

		AIManager.getInstance()
				.thenAccept(aiManager -> aiManager.getHost().getCore().createNewVerissimoAutocorrectBlueprint());
		return null;
	}
}
