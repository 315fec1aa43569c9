package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * The Class ReferencesInFileAction.
 */
public class ReferencesInFileAction extends ReferencesInWorkspaceAction {

	/**
	 * Instantiates a new references in file action.
	 * 
	 * @param bundle
	 *            the bundle
	 * @param prefix
	 *            the prefix
	 * @param editor
	 *            the editor
	 */
	public ReferencesInFileAction(ResourceBundle bundle, String prefix,
			ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	/**
	 * Gets the search scope.
	 * 
	 * @param textEditor
	 *            the text editor
	 * @return the search scope
	 */
	@Override
	protected FileTextSearchScope getSearchScope(String[] fileExtensions,
			ITextEditor textEditor) {

		// The editor input may not adapt to a workspace file, for example a file opened from
		// outside the workspace.
		IFile currentFile = getFile(textEditor);
		if (currentFile != null) {
			return FileTextSearchScope.newSearchScope(
					new IResource[] { currentFile }, fileExtensions, false);
		}

		// With no file, an empty resource array is passed, so the scope spans nothing instead of
		// falling back to the workspace.
		return FileTextSearchScope.newSearchScope(new IResource[] {},
				fileExtensions, false);
	}

}
