/*
 * Wraps one workbench command as a JFace action with a fixed label, icon and id, so a toolbar can
 * hold it. Pressing it runs the command by id through the handler service it was built with.
 */
package ro.evvono.dvt.ai.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.handlers.IHandlerService;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;

/**
 * Toolbar action that forwards to the "ro.evvono.dvt.ai.SaveChatSessionAsBlueprint" command; the
 * command's handler does the work.
 */
public class SaveChatAsBlueprintAction extends Action {
	
	public static final String NAME = "Save Chat Session as Blueprint";
	public static final String ID = "dvt_ai_save_chat_as_blueprint";
	IHandlerService handlerService;

	public SaveChatAsBlueprintAction(IHandlerService handlerService) {
		super(NAME, DVTImages.AI_SAVE_BLUEPRINT);
		setId(ID);
		this.handlerService = handlerService;
	}

	@Override
	public void run() {
		try {
			// A null event runs the command without a triggering SWT event. Catching Exception
			// also covers unchecked errors, so a failure is logged and never reaches the toolbar.
			handlerService.executeCommand("ro.evvono.dvt.ai.SaveChatSessionAsBlueprint", null);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
