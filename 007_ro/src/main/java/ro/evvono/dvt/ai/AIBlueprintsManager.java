/*
 * Starts AI chat sessions from named blueprints, either chosen by the user from a list fetched
 * from the AI host or fixed by one of the action methods. startNewSession asks the host core for
 * blueprints with the value "chat", then on the host executor shows a single-choice dialog on the
 * UI thread and hands the chosen name to startNewSessionFromBlueprint. Each fixed action calls
 * that same helper with a hard-coded blueprint name. Failures of the manager future are logged,
 * not thrown.
 */
package ro.evvono.dvt.ai;

import java.util.Arrays;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

import ro.evvono.dvt.ai.model.SessionBlueprint;
import ro.evvono.dvt.ai.model.params.GetSessionBlueprintsParams;
import ro.evvono.dvt.ai.model.params.StartNewSessionParams;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;

/**
 * This class has methods that acts as service for interracting with the current Blueprints from AI Server
 */
public enum AIBlueprintsManager {
	INSTANCE;

	public void startNewSession() {
		AIManager.getInstance().thenAccept(aiManager -> {
			AIHostLS host = aiManager.getHost();

			// The request carries the single value "chat", and the continuation runs on the
			// AIHostExecutor pool rather than on whatever thread completes the request.
			host.getCore().getSessionBlueprints(new GetSessionBlueprintsParams(Arrays.asList("chat")))
					.thenAcceptAsync(sessionBlueprintsResponse -> {
						try {
							// A null response or an empty blueprint list ends quietly, with no
							// dialog shown.
							if (sessionBlueprintsResponse == null) {
								return;
							}
							if (sessionBlueprintsResponse.blueprints == null || sessionBlueprintsResponse.blueprints.isEmpty()) {
								return;
							}
							// open a dialog here to select a blueprint and start a new session
							ElementListSelectionDialog dialog = new ElementListSelectionDialog(DVTUiUtils.getActiveWorkbenchShell(), new LabelProvider() {
								@Override
								public String getText(Object element) {
									if (element instanceof SessionBlueprint sessionBlueprint) {
										if (sessionBlueprint.target == null) {
											// This sets a missing target on the blueprint object
											// itself, so the default stays on it after display; a
											// blueprint "X" with no target is shown as "X (chat)
											// ".
											sessionBlueprint.target = AIConstants.SessionTarget.CHAT;
										}
										return sessionBlueprint.name + " (" + sessionBlueprint.target + ") ";
									}
									return super.getText(element);
								}
							});
							dialog.setElements(sessionBlueprintsResponse.blueprints.toArray());
							dialog.setMultipleSelection(false);
							dialog.setTitle("Select Blueprint");
							// syncExec blocks this executor thread until the dialog closes, so
							// getResult below reads the final choice.
							PlatformUI.getWorkbench().getDisplay().syncExec(() -> dialog.open());
							Object[] result = dialog.getResult();
							// Cancelling the dialog leaves the result null or empty, and no
							// session is started.
							if (result == null || result.length == 0) {
								return;
							}
							if (result[0] == null || !(result[0] instanceof SessionBlueprint)) {
								return;
							}
							SessionBlueprint selectedBlueprint = (SessionBlueprint) result[0];

							// Only the name is forwarded, so this path starts a session the same
							// way the fixed actions do.
							startNewSessionFromBlueprint(selectedBlueprint.name);
						} catch (Exception e) {
							// The future from thenAcceptAsync is not kept, so an exception not
							// caught here would go unlogged.
							DVTLogger.INSTANCE.logError(e);
						}
					}, AIHostExecutor.INSTANCE.getExecutorService());

		}).exceptionally(ex -> {
			// Reached only when the manager future fails or the outer lambda throws before the
			// async step is queued.
			DVTLogger.INSTANCE.logError(ex);
			return null;
		});
	}

	/**
	 * Each fixed action works only if a blueprint with exactly this name exists on the host.
	 */
	public void writeCommentsForSelectedElement() {
		startNewSessionFromBlueprint("Add comment to the selected code");
	}

	public void describeSelectedCode() {
		startNewSessionFromBlueprint("Explain the selected code");
	}

	public void describeSelectedAssertion() {
		startNewSessionFromBlueprint("Explain the selected assertion");
	}

	public void improveSelectedCode() {
		startNewSessionFromBlueprint("Improve the selected code");
	}
	
	public void interconnectRTLBasedOnSpec() {
		startNewSessionFromBlueprint("Interconnect RTL based on opened spec");
	}
	
	public void analyzeAndFixSelectedCode() {
		startNewSessionFromBlueprint("Analyze and fix the selected code");
	}

	public void generateCoverage() {
		startNewSessionFromBlueprint("Generate coverage for the current class");
	}
	
	public void generateConvert2string() {
		startNewSessionFromBlueprint("Generate convert2string for the current class");
	}
	
	public void addLogging() {
		startNewSessionFromBlueprint("Add logging to the selected code");
	}

	//Private methods --------------------------------------------------------------------------------------------------
	
	/**
	 * Focus the chat and start a new session with the given blueprint
	 */
	private void startNewSessionFromBlueprint(String name) {
		// The chat is focused before the manager future resolves, so it is shown even if starting
		// the session fails.
		ChatManager.INSTANCE.focusChat();
		// The start request, of kind "blueprint" with the given name, runs inside a progress task
		// labelled "Starting new session...".
		AIManager.getInstance()
				.thenAccept(aiManager -> 
					AIUtils.getInstance().runTaskWithProgress(
							() -> aiManager.getHost().getCore().startNewSession(new StartNewSessionParams("blueprint", name)),
							"Starting new session...", 
							2500L))
				.exceptionally(ex -> {
					DVTLogger.INSTANCE.logError(ex);
					return null;
				});
	}

}
