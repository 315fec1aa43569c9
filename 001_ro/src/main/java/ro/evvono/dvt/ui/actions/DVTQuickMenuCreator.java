package ro.evvono.dvt.ui.actions;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.actions.QuickMenuCreator;

/**
 * Creates the quick (context) menus that editors open at the cursor; subclasses fill the menu
 * (fillMenu) and bind createHandler() to the menu's command.
 */
public abstract class DVTQuickMenuCreator extends QuickMenuCreator
{
	/**
	 * @return a handler that opens the quick menu when its command runs
	 */
	public IHandler createHandler()
	{
		return new AbstractHandler()
		{
			@Override
			public Object execute(ExecutionEvent event)
			{
				// The event is ignored; the command has no result, hence null.
				createMenu();
				return null;
			}
		};
	}
}
