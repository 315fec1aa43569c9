/*
 * Locates the user's cursor for the cursor-scope tool and supplies file and position details for
 * the editor found there. getCursorTarget asks the language client for the current document
 * position and waits at most five seconds. When an editor can be opened for that file it returns
 * the editor; otherwise it returns the file path and a one-based line. The other overrides take an
 * editor, resolve its workspace file, and build the line-scope text or an EditorPosition from its
 * cursor.
 */
package ro.evvono.dvt.ai.tools;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

import ro.evvono.dvt.ai.model.EditorPosition;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.Pair;

public class GetCursorScopeAITool extends AbstractGetCursorScopeAITool {

	/**
	 * Returns null when the client yields no position or the request fails, times out or is
	 * interrupted; the exception is logged. The AtomicReference lets the lambda hand its result
	 * out, because a lambda cannot assign a local variable.
	 */
	@Override
	protected Either<DVTEditor, Pair<String, Integer>> getCursorTarget() {
		AtomicReference<TextDocumentPositionParams> targetPositionRef = new AtomicReference<>(null);

		LClient.INSTANCE.run(lClient -> {
			try {
				TextDocumentPositionParams params = lClient.getCurrentDocumentPosition()
						.get(5, TimeUnit.SECONDS);
				targetPositionRef.set(params);
			} catch (TimeoutException | ExecutionException | InterruptedException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		});

		TextDocumentPositionParams targetPosition = targetPositionRef.get();
		if (targetPosition != null) {
			// file with the cursor
			String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(targetPosition.getTextDocument().getUri());

			// An editor for the cursor's file is preferred. The path-and-line pair is only the
			// fallback when no editor can be obtained.
			DVTEditor editor = LSEditorsManager.INSTANCE.getOrInitializeEditor(filePath, true);
			if (editor != null) {
				return Either.forLeft(editor);
			}
			Pair<String, Integer> result = new Pair<>(filePath, targetPosition.getPosition().getLine() + 1);
			return Either.forRight(result);
		}
		return null;
	}

	/**
	 * Maps the editor's path to a workspace file relative to its project. Returns null when either
	 * the path or the project is missing.
	 */
	@Override
	protected IFile getEditorFile(DVTEditor editor) {
		String filePath = editor.getFilePath();
		IProject project = editor.getProject();
		if (filePath == null || project == null) {
			return null;
		}

		return DVTFileUtils.getInstance().resolveRelativeFile(project, filePath);
	}

	/**
	 * Builds the scope text for the cursor's line through getFileLineScope. Any exception on the
	 * way is logged and yields null, as does a file with no filesystem location.
	 */
	@Override
	protected String getFileInfo(DVTEditor editor) {
		try {
			IDocument doc = editor.getDocument();
			IFile file = getEditorFile(editor);
			IPath path = file.getLocation();
			if (path == null) {
				return null;
			}
			// The line is that of the editor's cursor, 1-based.
			int currentLine = DVTDocumentUtils.getOneBasedLineNumber(doc, editor.getCursor());
			return getFileLineScope(path.toOSString(), currentLine);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	@Override
	protected EditorPosition getEditorPosition(DVTEditor editor) {
		// The position pairs the resolved workspace file with the editor's raw cursor value.
		IFile file = getEditorFile(editor);
		return new EditorPosition(file, editor.getCursor());
	}
}
