/*
 * Command handler that starts a code review through the shared GitManager instance; the event is
 * unused and the result is null.
 */
package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.ai.GitManager;

public class CodeReviewHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		GitManager.INSTANCE.codeReview();
		return null;
	}

}
