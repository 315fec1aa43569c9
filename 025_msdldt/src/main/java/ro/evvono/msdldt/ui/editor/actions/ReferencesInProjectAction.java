package ro.evvono.msdldt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Action triggered in the editor. It performs the references search in a scope
 * defined by a project name. The operation opens the standard search dialog,
 * with the Reference search page active and searches for references of the
 * element under the cursor.
 * 
 * 
 */
public class ReferencesInProjectAction extends ReferencesInWorkspaceAction {

	/**
	 * Creates a new action.
	 * 
	 */
	public ReferencesInProjectAction(ResourceBundle bundle, String prefix,
			final ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	@Override
	public ISearchQuery searchReferences(ITextEditor textEditor,
			IDocument document, int offset, boolean includeDeclarations) {
		// The project check runs before the base search, because getSearchScope puts the project
		// straight into the scope array.
		if (getProject(textEditor) == null) {
			return null;
		}

		return super.searchReferences(textEditor, document, offset,
				includeDeclarations);
	}

	@Override
	protected FileTextSearchScope getSearchScope(String[] fileExtensions,
			final ITextEditor textEditor) {
		// Limits the search to the editor file's project and the MSDL file extensions.
		return FileTextSearchScope.newSearchScope(
				new IResource[] { getProject(textEditor) }, fileExtensions,
				false);
	}
}
