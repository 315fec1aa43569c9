/*
 * Eclipse command handler that asks the chat manager singleton to show the chat history; it is
 * enabled only while a conversation or the blueprints are displayed.
 */
package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.ai.BooleanContextClauses;
import ro.evvono.dvt.ai.ChatManager;

/**
 * Shows the chat history.
 */
public class ShowHistoryHandler extends AbstractHandler {
	
	public static final String ID = "ro.evvono.dvt.ai.ShowHistory";
	
	@Override
	public boolean isEnabled() {
		// If either context clause is true, enablement falls back to the inherited check; if both
		// are false, the command stays disabled.
		if(BooleanContextClauses.IS_CONVERSATION_DISPLAYED.getValue() || BooleanContextClauses.IS_BLUEPRINTS_DISPLAYED.getValue()) {
			return super.isEnabled();
		}
		return false;
	}
	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		ChatManager.INSTANCE.showHistory();
		return null;
	}
}
