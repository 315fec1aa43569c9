package ro.evvono.dvt.ui.views.layers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Opens the quick layers view of an element.
 */
public class QuickLayersViewHandler extends AbstractHandler
{
	/**
	 * No view is shown headless, so there is nothing to open.
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		// Returns null, as a handler does when it has no result; nothing is opened.
		return null;
	}
}
