package ro.evvono.msdldt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Action triggered in the editor. It performs the references search in a scope
 * defined by a file name. The operation opens the standard search dialog, with
 * the Reference search page active and searches for references of the element
 * under the cursor.
 * 
 * 
 */
public class ReferencesInFileAction extends ReferencesInWorkspaceAction {

	/** Creates a new action. */
	public ReferencesInFileAction(ResourceBundle bundle, String prefix,
			final ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	@Override
	public ISearchQuery searchReferences(ITextEditor textEditor,
			IDocument document, int offset, boolean includeDeclarations) {
		// Gives up when the editor input is not a workspace file, so the search does not run
		// without a file to scope it.
		if (getProject(textEditor) == null) {
			return null;
		}

		return super.searchReferences(textEditor, document, offset,
				includeDeclarations);
	}

	@Override
	protected FileTextSearchScope getSearchScope(String[] fileExtensions,
			ITextEditor textEditor) {

		final IFile currentFile = getFile(textEditor);

		if (currentFile != null)
			return FileTextSearchScope.newSearchScope(
					new IResource[] { currentFile }, fileExtensions, false);

		// Without a file, the scope holds no resources and the search finds nothing.
		return FileTextSearchScope.newSearchScope(new IResource[] {},
				fileExtensions, false);
	}
}
