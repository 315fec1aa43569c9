package ro.evvono.pssdt.ui.editor.actions;

import java.util.ResourceBundle;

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
 * The action searches for references in the current project.
 * </p>
 */
public class ReferencesInProjectAction extends ReferencesInWorkspaceAction {

	/**
	 * Constructor
	 * 
	 * @param bundle
	 * @param prefix
	 * @param editor
	 */
	public ReferencesInProjectAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	@Override
	public ISearchQuery searchReferences(ITextEditor textEditor, IDocument document, int offset,
			boolean includeDeclarations) {
		final IProject project = getProject(textEditor);
		if (project == null) {
			return null;
		}

		return super.searchReferences(textEditor, document, offset, includeDeclarations);
	}

	@Override
	protected FileTextSearchScope getSearchScope(String[] fileExtensions, ITextEditor textEditor) {
		// A null project, which searchReferences already rules out, would put a null resource into
		// the scope.
		final IProject project = getProject(textEditor);
		return FileTextSearchScope.newSearchScope(new IResource[] { project }, fileExtensions, false);
	}
}
