/*
 * Wraps the chat-history command as a toolbar action with its own label, icon and id; run simply
 * executes that command by id.
 */
package ro.evvono.dvt.ai.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.handlers.IHandlerService;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;

/**
 * Toolbar action that forwards to the "ro.evvono.dvt.ai.ShowHistory" command; any exception is
 * logged and not rethrown.
 */
public class ShowChatHistoryAction extends Action {

	public static final String NAME = "Show Chat History";
	public static final String ID = "dvt_ai_show_chat_history";
	IHandlerService handlerService;

	public ShowChatHistoryAction(IHandlerService handlerService) {
		super(NAME, DVTImages.AI_SHOW_HISTORY);
		setId(ID);
		this.handlerService = handlerService;
	}

	@Override
	public void run() {
		try {
			// The null event means the handler gets no SWT event. The broad catch keeps handler
			// errors from propagating to the toolbar.
			handlerService.executeCommand("ro.evvono.dvt.ai.ShowHistory", null);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
