/*
 * Lets a toolbar open the blueprint library. The action carries a fixed label, icon and id, and on
 * press hands control to a workbench command by id, logging a failure instead of throwing it.
 */
package ro.evvono.dvt.ai.ui.actions;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.handlers.IHandlerService;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;

/**
 * Toolbar action that forwards to the "ro.evvono.dvt.ai.ShowBlueprints" command through the handler
 * service given at construction.
 */
public class ShowBlueprintsAction extends Action {
	
	public static final String NAME = "Show Blueprints";
	public static final String ID = "dvt_ai_show_blueprints";
	/**
	 * Package-private and assigned only in the constructor; run depends on it being set.
	 */
	IHandlerService handlerService;

	public ShowBlueprintsAction(IHandlerService handlerService) {
		super(NAME, DVTImages.AI_BLUEPRINTS_LIBRARY);
		setId(ID);
		this.handlerService = handlerService;
	}
	
	@Override
	public void run() {
		try {
			handlerService.executeCommand("ro.evvono.dvt.ai.ShowBlueprints", null);
		} catch (ExecutionException | NotDefinedException | NotEnabledException | NotHandledException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

}
