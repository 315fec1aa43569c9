/*
 * Copies the lines selected in the active text editor into the AI chat prompt as a fenced code
 * block. The editor, file location, selection and line numbers are validated as in the anchor
 * variant, logging an error and returning null on the first failure. Before anything is sent, the
 * file is checked against AIProtectManager; if the file is protected, the handler stops, and it
 * shows a notification only when the exception carries a file name and a positive line. Otherwise
 * the trimmed text is wrapped in backtick fences and inserted after the chat is focused, once the
 * AI manager is available.
 */
package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.ai.AIManager;
import ro.evvono.dvt.ai.AIProtectManager;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.ChatManager;
import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIProtectException;
import ro.evvono.dvt.ai.model.exceptions.AIProtectExceptionData;
import ro.evvono.dvt.ai.model.params.InsertTextInPromptParams;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.utils.DVTFileUtils;

public class SendSelectedLinesToPromptAsCodeBlockHandler extends AbstractHandler {
	public static final String ID = "ro.evvono.dvt.ai.sendSelectedLinesToPromptAsCodeBlock";

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		IEditorPart editor = DVTUiUtils.getActiveWorkbenchPage().getActiveEditor();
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

		int startLine = textSelection.getStartLine() + 1;
		int endLine = textSelection.getEndLine() + 1;
		if (startLine <= 0 || endLine <= 0) {
			String message = AIExceptionKind.NO_ELEMENT_SELECTED.MESSAGE;
			AIUtils.getInstance().logToTarget(LogTarget.AI_CONSOLE, message, LogSeverity.ERROR, message);
			return null;
		}

		// Reads the one-based line range from the file; the text is read before the protection
		// check but is used only after the check passes.
		String selection = DVTFileUtils.getInstance().getLinesText(file, startLine, endLine, null);
		String path = file.getLocation().toOSString();
		try {
			IProject project = file.getProject();

			// A positive value marks the file as protected; zero or less lets the copy go ahead.
			int protectLine = AIProtectManager.INSTANCE.getProtectLineNumber(path, project);
			boolean isProtected = protectLine > 0;
			if (isProtected) {
				// The catch below handles the AIProtectException raised on this path and ends the
				// command.
				AIUtils.getInstance().throwProtectedFileAccess(path, endLine);
			}
		} catch (AIProtectException e) {
			AIProtectExceptionData data = e.getData();
			// Without exception data there is nothing to report, so the command ends silently.
			if (data == null) {
				return null;
			}

			String protectedFileName = data.getProtectedFileName();
			int protectFileLine = data.getProtectFileLine();
			// Both a name and a positive line are required before the user is notified; otherwise
			// the command simply returns.
			if (protectedFileName != null && protectFileLine > 0) {
				AIUtils.getInstance().showProtectedFileAccessNotification(protectedFileName, protectFileLine);
			}

			return null;
		}

		// trim drops surrounding whitespace, so a selection of "  a = 1;\n" becomes the fence, "a
		// = 1;", and the closing fence, joined by the platform line separator.
		final String lineAsVariable = "```" + System.lineSeparator() + selection.trim() + System.lineSeparator()
				+ "```";
		AIManager.getInstance().thenAccept(aiManager -> {
			ChatManager.INSTANCE.focusChat();
			aiManager.getHost().getCore().insertTextInPrompt(new InsertTextInPromptParams(lineAsVariable));
		});

		return null;
	}

}
