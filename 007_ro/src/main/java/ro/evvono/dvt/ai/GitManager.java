/*
 * Inserts AI-generated commit messages into the staging view's commit text box, and starts chat
 * sessions from fixed, named blueprints for git tasks. insertCommitMessage runs synchronously on
 * the UI thread and reports whether it saw a cancellation. The three public session starters
 * differ only in the blueprint name they pass.
 */
package ro.evvono.dvt.ai;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.ai.model.params.StartNewSessionParams;
import ro.evvono.dvt.ai.model.responses.InsertCommitMessageResponse;
import ro.evvono.dvt.startup.core.DVTLogger;

public enum GitManager {
	INSTANCE;

	private final static String GENERATE_COMMIT_CHAT_BP_NAME = "Generate commit message";
	private final static String SUMMARIZE_REMOTE_BP_NAME = "Summarize remote changes ahead of current commit";
	private final static String CODE_REVIEW_BP_NAME = "Review uncommitted changes";

	/**
	 * Cancellation is checked only after the staging view and text box are found, so if either is
	 * missing the response reports not canceled. Non-blank existing text is kept, and the message
	 * is appended after a line separator: "Fix bug" plus "Add tests" becomes "Fix bug", a newline,
	 * then "Add tests". Any exception is swallowed, and the response then reports not canceled.
	 */
	public InsertCommitMessageResponse insertCommitMessage(BooleanSupplier isCanceled, String commitMessage) {
		// The lambda cannot assign a local variable, so an AtomicBoolean carries the flag out.
		// syncExec finishes before the flag is read for the response.
		var canceled = new AtomicBoolean(false);
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			var stagingView = AIGitUtils.INSTANCE.getStagingView();
			if (stagingView == null)
				return;

			try {
				var textBox = AIGitUtils.INSTANCE.getTextBox(stagingView);
				if (textBox == null) 
					return;

				if (isCanceled.getAsBoolean()) {
					canceled.set(true);
					return;
				}

				var currentText = textBox.getText();
				if (currentText == null || currentText.isBlank()) {
					textBox.setText(commitMessage);
				} else {
					textBox.setText(currentText + System.lineSeparator() + commitMessage);
				}
				
				textBox.setFocus();
			} catch (Exception e) {}
		});

		return new InsertCommitMessageResponse(canceled.get());
	}
	
	public void generateCommitMessageChat() {
		startNewSessionFromBlueprint(GENERATE_COMMIT_CHAT_BP_NAME);
	}

	public void summarizeRemoteChanges() {
		startNewSessionFromBlueprint(SUMMARIZE_REMOTE_BP_NAME);
	}

	public void codeReview() {
		startNewSessionFromBlueprint(CODE_REVIEW_BP_NAME);
	}

	/**
	 * Focuses the chat first, then starts a "blueprint" session once the AI manager future
	 * completes. The core request runs under a progress task, and failures anywhere in the chain
	 * are logged.
	 */
	private void startNewSessionFromBlueprint(String name) {
		ChatManager.INSTANCE.focusChat();
		AIManager.getInstance().thenAccept(aiManager -> {
			var params = new StartNewSessionParams("blueprint", name);
			AIUtils.getInstance().runTaskWithProgress(() -> {
				return aiManager.getHost().getCore().startNewSession(params);
			}, "Starting new chat session...", 2500);
		}).exceptionally(ex -> {
			DVTLogger.INSTANCE.logError(ex);
			return null;
		});
	}
}
