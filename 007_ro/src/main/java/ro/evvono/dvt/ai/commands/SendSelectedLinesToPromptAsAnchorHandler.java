/*
 * Puts a reference to the lines selected in the active text editor into the AI chat prompt. Checks
 * run in order: text editor with a FileEditorInput, file with a local location, a text selection,
 * valid line numbers; each failure logs an error to the AI console and returns null. The path
 * insertion gets a one-based line range appended, is sanitized, prefixed with "#file:", and
 * inserted after the chat is focused once the AI manager is available.
 */
package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.ai.AIManager;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.ChatManager;
import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.params.InsertTextInPromptParams;
import ro.evvono.dvt.startup.core.DVTUiUtils;

public class SendSelectedLinesToPromptAsAnchorHandler extends AbstractHandler {
	public static final String ID = "ro.evvono.dvt.ai.sendSelectedLinesToPromptAsAnchor";

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IEditorPart editor = DVTUiUtils.getActiveWorkbenchPage().getActiveEditor();
		// The instanceof test is false for null, so a missing editor is rejected here too.
		if (!(editor instanceof ITextEditor) || !(editor.getEditorInput() instanceof FileEditorInput)) {
			AIUtils.getInstance().logToTarget(LogTarget.AI_CONSOLE, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE,
					LogSeverity.ERROR, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE);
			return null;
		}

		IFile file = ((FileEditorInput) editor.getEditorInput()).getFile();
		if (file == null || file.getLocation() == null) {
			AIUtils.getInstance().logToTarget(LogTarget.AI_CONSOLE, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE,
					LogSeverity.ERROR, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE);
			return null;
		}

		ITextSelection textSelection = AIUtils.getInstance().getTextSelectionFromActiveEditor(editor);
		if (textSelection == null) {
			String message = AIExceptionKind.NO_ELEMENT_SELECTED.MESSAGE;
			AIUtils.getInstance().logToTarget(LogTarget.AI_CONSOLE, message, LogSeverity.ERROR, message);
			return null;
		}

		// ITextSelection lines are zero-based, so a selection over the first three lines yields 1
		// and 3.
		int startLine = textSelection.getStartLine() + 1;
		int endLine = textSelection.getEndLine() + 1;
		// ITextSelection reports -1 when there is no valid line information, which becomes 0 here
		// and is rejected.
		if (startLine <= 0 || endLine <= 0) {
			String message = AIExceptionKind.NO_ELEMENT_SELECTED.MESSAGE;
			AIUtils.getInstance().logToTarget(LogTarget.AI_CONSOLE, message, LogSeverity.ERROR, message);
			return null;
		}

		String promptInsertion = AIUtils.getInstance().getPromptInsertionFromFilePath(file.getProject(),
				file.getLocation().toOSString())
				+ ":" + startLine + "-" + endLine;

		final String sanitizedSymbolName = AIUtils.getInstance().sanitizeSymbolName(promptInsertion);
		final String lineAsVariable = "#file:" + sanitizedSymbolName;

		AIManager.getInstance().thenAccept(aiManager -> {
			ChatManager.INSTANCE.focusChat();
			aiManager.getHost().getCore().insertTextInPrompt(new InsertTextInPromptParams(lineAsVariable));
		});

		return null;
	}

}
