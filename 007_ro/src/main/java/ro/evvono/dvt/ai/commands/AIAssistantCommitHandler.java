/*
 * Eclipse command handler that waits asynchronously for the AI manager, then asks its host core to
 * generate a commit message; execute returns null at once.
 */
package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.ai.AIManager;

public class AIAssistantCommitHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		AIManager.getInstance().thenAccept(aiManager -> {
			aiManager.getHost().getCore().generateCommitMessage();
		});
		return null;
	}

}
