/*
 * Lets the user pick one enabled, handled command of the AI category from a single-selection list
 * dialog, then runs its handler. The singleton's selectCommand reads every defined command from
 * the workbench command service and filters it. It wraps each survivor in a NamedHandler holding a
 * display name, the handler and a prebuilt execution event. After the dialog closes, the chosen
 * entry's handler runs with its stored event, and failures are logged rather than thrown.
 */
package ro.evvono.dvt.ai;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.Category;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.handlers.IHandlerService;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;

public enum AICommandPicker {
	INSTANCE;

	private static final String DIALOG_MESSAGE = "Select an AI Assistant command to execute:";
	private static final String DIALOG_TITLE = "AI Assistant Commands";
	private static final String COMMAND_CATEGORY_ID = "ro.evvono.dvt.ai.category";
	private static final String AI_COMMAND_PREFIX = "DVT AI";

	/**
	 * Pairs a trimmed display name with the handler and event captured while the list was built,
	 * so the handler can run unchanged after selection.
	 */
	public class NamedHandler {
		private final String name;
		private final IHandler handler;
		private final ExecutionEvent executionEvent;

		private NamedHandler(String name, IHandler handler, ExecutionEvent executionEvent) {
			this.name = name;
			this.handler = handler;
			this.executionEvent = executionEvent;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Show the dialog with all the AI commands (all commands of the `COMMAND_CATEGORY_ID` category).
	 */
	public void selectCommand() {
		// Without an active shell or either service, nothing is shown and the method returns
		// silently.
		Shell shell = DVTUiUtils.getActiveWorkbenchShell();
		if (shell == null) {
			return;
		}
		ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
		if (commandService == null) {
			return;
		}
		IHandlerService handlerService = PlatformUI.getWorkbench().getService(IHandlerService.class);
		if (handlerService == null) {
			return;
		}

		Command[] allCommands = commandService.getDefinedCommands();

		List<NamedHandler> namedHandlersList = new ArrayList<>();

		for (Command command : allCommands) {
			try {
				// Commands that are undefined, unhandled or currently disabled are never offered.
				if (!command.isDefined() || !command.isHandled() || !command.isEnabled()) {
					continue;
				}
				Category category = command.getCategory();
				if (category == null) {
					continue;
				}
				if (!COMMAND_CATEGORY_ID.equals(category.getId())) {
					continue;
				}

				IHandler handler = command.getHandler();
				if (handler == null) {
					continue;
				}
				// The context snapshot is taken before the dialog opens, so each event reflects
				// the workbench state at that moment.
				IEvaluationContext context = handlerService.createContextSnapshot(true);
				ExecutionEvent executionEvent = new ExecutionEvent(command, Collections.emptyMap(), null, context);

				// The command with this id is left out of the list.
				if ("ro.evvono.dvt.ai.SelectCommand".equals(command.getId())) {
					// skip this command
					continue;
				}

				String name = command.getName();
				// Removes the prefix plus one following character, e.g. "DVT AI Explain" becomes
				// "Explain".
				if (name.startsWith(AI_COMMAND_PREFIX)) {
					name = name.substring(AI_COMMAND_PREFIX.length() + 1);
				}
				// One further leading space is dropped, so "DVT AI  Fix" also yields "Fix".
				if (name.startsWith(" ")) {
					name = name.substring(1);
				}
				namedHandlersList.add(new NamedHandler(name, handler, executionEvent));
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}

		ElementListSelectionDialog dialog = new ElementListSelectionDialog(shell, new LabelProvider() {
			
			@Override
			public String getText(Object element) {
				if (element instanceof NamedHandler namedHandler) {
					return namedHandler.name;
				}
				return super.getText(element);
			}
		});
		dialog.setElements(namedHandlersList.toArray());
		dialog.setMultipleSelection(false);
		dialog.setTitle(DIALOG_TITLE);
		dialog.setMessage(DIALOG_MESSAGE);
		dialog.setHelpAvailable(false);
		dialog.open();
		Object[] result = dialog.getResult();
		// A null or empty result means the dialog was cancelled or nothing was chosen.
		if (result == null || result.length == 0) {
			return;
		}
		if (result[0] == null || !(result[0] instanceof NamedHandler)) {
			return;
		}
		NamedHandler selectedCommand = (NamedHandler) result[0];

		try {
			selectedCommand.handler.execute(selectedCommand.executionEvent);
		} catch (ExecutionException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
