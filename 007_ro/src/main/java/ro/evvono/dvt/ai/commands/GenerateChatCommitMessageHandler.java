/*
 * Command handler that ignores its event and asks the shared GitManager instance to generate a
 * commit message in chat, returning null.
 */
package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.ai.GitManager;

public class GenerateChatCommitMessageHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		GitManager.INSTANCE.generateCommitMessageChat();
		return null;
	}

}
