package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.ai.AIBlueprintsManager;

/**
 * Handler used for writing comments for an element.
 */
public class WriteCommentsForElementHandler extends AbstractHandler {	
	
	/**
	 * Executes the command to write comments for the selected element.
	 */
	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		// Acts on the current selection as seen by the blueprints manager, not on anything carried
		// by the event.
		AIBlueprintsManager.INSTANCE.writeCommentsForSelectedElement();
		return null;
	}
}
