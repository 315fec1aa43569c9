/*
 * Command handler that, once the AI manager is available, asks its host core to edit a predefined
 * snippet; returns null.
 */
package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;

import ro.evvono.dvt.ai.AIManager;

public class EditPredefinedPromptSnippetHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) {

		AIManager.getInstance().thenAccept(aiManager -> {

			aiManager.getHost().getCore().editPredefinedSnippet();
		});
		return null;
	}

}
