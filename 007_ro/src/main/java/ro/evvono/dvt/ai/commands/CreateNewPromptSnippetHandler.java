/*
 * Command handler that, once the AI manager future completes, asks its host core to create a new
 * prompt snippet; execute returns null immediately.
 */
package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;

import ro.evvono.dvt.ai.AIManager;

public class CreateNewPromptSnippetHandler extends AbstractHandler {
	/**
	 * Public constant holding this command's id.
	 */
	public static final String ID = "ro.evvono.dvt.ai.createNewPromptSnippet";

	@Override
	public Object execute(ExecutionEvent event) {

		AIManager.getInstance().thenAccept(aiManager -> {

			aiManager.getHost().getCore().createNewSnippet();
		});
		return null;
	}

}
