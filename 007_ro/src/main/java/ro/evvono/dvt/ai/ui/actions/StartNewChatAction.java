/*
 * Puts the open-new-session command on a toolbar. The action keeps a fixed label, icon and id,
 * stores the handler service from its constructor, and on press executes the command by id.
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
 * Toolbar action that forwards to the "ro.evvono.dvt.ai.OpenNewSession" command; only the checked
 * command exceptions are logged.
 */
public class StartNewChatAction extends Action {

	public static final String NAME = "Start a New Chat Session";
	public static final String ID = "dvt_ai_start_new_chat_session";
	IHandlerService handlerService;

	public StartNewChatAction(IHandlerService handlerService) {
		super(NAME, DVTImages.AI_NEW_CHAT);
		setId(ID);
		this.handlerService = handlerService;
	}

	@Override
	public void run() {
		try {
			// No triggering event is passed. A command that is undefined, disabled or has no
			// handler raises one of the caught exceptions, which is logged and swallowed.
			handlerService.executeCommand("ro.evvono.dvt.ai.OpenNewSession", null);
		} catch (ExecutionException | NotDefinedException | NotEnabledException | NotHandledException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
