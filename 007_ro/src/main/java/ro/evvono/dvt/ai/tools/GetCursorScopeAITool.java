/*
 * Supplies the active DVT editor and its cursor location to the inherited cursor-scope logic. The
 * editor is always returned as the left side of the Either, and the path-and-offset alternative is
 * never produced here. Null stands for no active DVT editor. Cursor reads run on the workbench
 * display thread through syncExec, and an AtomicInteger carries each result back to the calling
 * thread.
 */
package ro.evvono.dvt.ai.tools;

import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.ai.model.EditorPosition;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.Pair;

public class GetCursorScopeAITool extends AbstractGetCursorScopeAITool {

	@Override
	protected Either<DVTEditor, Pair<String, Integer>> getEditorOrPosition() {
		IEditorPart activeEditor = DVTUiUtils.getActiveWorkbenchPage().getActiveEditor();
		
		// instanceof is also false for a null editor, so having no open editor likewise gives
		// null.
		if (!(activeEditor instanceof DVTEditor)) {
			return null;
		}
		
		return Either.forLeft((DVTEditor) activeEditor);
	}
	
	@Override
	protected IFile getIFile(DVTEditor editor) {
		return DVTFileUtils.getInstance().getEditorFile(editor);
	}

	@Override
	protected String getFileLineScope(DVTEditor editor) {
		try {
			IDocument document = editor.getDocument();
			IFile editorFile = getIFile(editor);
			
			IPath iPath = editorFile.getLocation();
			
			// getLocation is null when the file has no local file-system location, and then there
			// is no path to report.
			if (iPath == null) {
				return null;
			}
			
			String filePath = iPath.toOSString();
			
			AtomicInteger lineNumberAtomic = new AtomicInteger(-1);
			
			// syncExec blocks the caller until the UI thread has converted the cursor offset to a
			// line, so the value is set before get reads it.
			PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
				lineNumberAtomic.set(DVTDocumentUtils.convertPositionToLine(document, editor.getCursor()));				
			});
			
			return fileLineScopeToString(filePath, lineNumberAtomic.get());
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return null;
	}

	@Override
	protected EditorPosition computeEditorPosition(DVTEditor editor) {
		if (editor == null) {
			return null;
		}
		IFile editorFile = getIFile(editor);
		IDocument document = editor.getDocument();
		
		if (editorFile == null || document == null) {
			return null;
		}
		
		AtomicInteger cursorAtomic = new AtomicInteger(-1);
		
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> cursorAtomic.set(editor.getCursor()));
		
		// A cursor of -1 yields no position.
		if (cursorAtomic.get() == -1) {
			return null;
		}
		
		return new EditorPosition(editorFile, cursorAtomic.get());
	}
	
}
