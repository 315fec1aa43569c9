package ro.evvono.dvt.ui.actions;

import org.eclipse.ui.actions.QuickMenuCreator;

/**
 * Creates the quick (context) menus that editors open at the cursor; subclasses fill the menu
 * (fillMenu) and bind createHandler() to the menu's command.
 */
public abstract class DVTQuickMenuCreator extends QuickMenuCreator
{
}
