/*
 * Eclipse command handler that has the Git manager singleton summarize remote changes, then
 * returns null as its result.
 */
package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.ai.GitManager;

public class SummarizeRemoteChangesHandler extends AbstractHandler {
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		GitManager.INSTANCE.summarizeRemoteChanges();
		return null;
	}
}
