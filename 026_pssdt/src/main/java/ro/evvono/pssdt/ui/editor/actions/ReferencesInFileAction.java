package ro.evvono.pssdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * This action searches for references of the element at the cursor position.
 * 
 * <p>
 * The action searches for references in the current file.
 * </p>
 */
public class ReferencesInFileAction extends ReferencesInWorkspaceAction {

	/**
	 * Constructor
	 * 
	 * @param bundle
	 * @param prefix
	 * @param editor
	 */
	public ReferencesInFileAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	@Override
	public ISearchQuery searchReferences(ITextEditor textEditor, IDocument document, int offset,
			boolean includeDeclarations) {
		// The same project check as the workspace action, repeated before delegating.
		final IProject project = getProject(textEditor);
		if (project == null) {
			return null;
		}

		return super.searchReferences(textEditor, document, offset, includeDeclarations);
	}

	@Override
	protected FileTextSearchScope getSearchScope(String[] fileExtensions, ITextEditor textEditor) {
		final IFile currentFile = getFile(textEditor);
		if (currentFile != null) {
			// Restricts the search to the current file; with no file an empty scope is used, which
			// finds nothing.
			return FileTextSearchScope.newSearchScope(new IResource[] { currentFile }, fileExtensions, false);
		}
		return FileTextSearchScope.newSearchScope(new IResource[] {}, fileExtensions, false);
	}

}
