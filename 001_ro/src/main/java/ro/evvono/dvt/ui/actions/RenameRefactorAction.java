package ro.evvono.dvt.ui.actions;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * Rename action of an editor.
 */
public class RenameRefactorAction extends TextEditorAction {

	public RenameRefactorAction(ResourceBundle bundle, String prefix, DVTEditor editor) {
		super(bundle, prefix, editor);
	}

	/**
	 * The project's files open in an editor with unsaved changes, each with its editor's document.
	 */
	public static Map<IFile, IDocument> computeOutOfSyncFilesMap(IProject project) {
		Map<IFile, IDocument> outOfSyncFiles = new HashMap<IFile, IDocument>();
		for (DVTEditor editor : LSEditorsManager.INSTANCE.getOpenedEditors()) {
			if (project.equals(editor.getProject()) && LSEditorsManager.INSTANCE.isFileDirty(editor.getFilePath())) {
				outOfSyncFiles.put(editor.getFile(), editor.getDocument());
			}
		}
		return outOfSyncFiles;
	}

	/**
	 * A refactoring reads the files from disk, so it goes on only when no file has unsaved changes;
	 * otherwise the client is asked to save them first.
	 */
	public static boolean ensureFilesInSync(Map<IFile, IDocument> outOfSyncFilesMap) {
		if (outOfSyncFilesMap.isEmpty()) {
			return true;
		}
		LClient.INSTANCE.showPopupMessage(MessageType.Error, "Save the modified files before refactoring.");
		return false;
	}
}
