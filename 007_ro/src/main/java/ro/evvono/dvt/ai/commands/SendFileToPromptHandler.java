/*
 * Puts a reference to the file in the active editor into the AI chat prompt. The editor must hold
 * a FileEditorInput whose file has a local location; otherwise a NO_EDITOR_FOUND error is logged
 * to the AI console and the handler stops. The path becomes a prompt insertion, is sanitized and
 * prefixed with "#file:", and only after the AI manager becomes available is the chat focused and
 * the text inserted.
 */
package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;

import ro.evvono.dvt.ai.AIManager;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.ChatManager;
import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.params.InsertTextInPromptParams;
import ro.evvono.dvt.startup.core.DVTUiUtils;

public class SendFileToPromptHandler extends AbstractHandler {
	public static final String ID = "ro.evvono.dvt.ai.SendFileToPrompt";

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IEditorPart editor = DVTUiUtils.getActiveWorkbenchPage().getActiveEditor();
		// Testing for null first keeps getEditorInput from being called on a missing editor.
		if (editor == null || !(editor.getEditorInput() instanceof FileEditorInput)) {

			AIUtils.getInstance().logToTarget(LogTarget.AI_CONSOLE, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE,
					LogSeverity.ERROR, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE);
			return null;
		}

		IFile file = ((FileEditorInput) editor.getEditorInput()).getFile();
		// getLocation is null when the file has no local file-system path, and toOSString below
		// would then fail.
		if (file == null || file.getLocation() == null) {
			AIUtils.getInstance().logToTarget(LogTarget.AI_CONSOLE, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE,
					LogSeverity.ERROR, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE);
			return null;
		}

		String promptInsertion = AIUtils.getInstance().getPromptInsertionFromFilePath(file.getProject(),
				file.getLocation().toOSString());
		final String sanitizedSymbolName = AIUtils.getInstance().sanitizeSymbolName(promptInsertion);
		final String lineAsVariable = "#file:" + sanitizedSymbolName;

		AIManager.getInstance().thenAccept(aiManager -> {
			ChatManager.INSTANCE.focusChat();
			aiManager.getHost().getCore().insertTextInPrompt(new InsertTextInPromptParams(lineAsVariable));
		});

		return null;
	}

}
