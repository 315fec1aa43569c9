/*
 * Restricts the reference search to the project that holds the editor's file, reusing the parent's
 * search flow and overriding only the scope hook.
 */
package ro.evvono.vhdldt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.ui.texteditor.ITextEditor;

public class ReferencesInProjectAction extends ReferencesInWorkspaceAction {

	public ReferencesInProjectAction(ResourceBundle bundle, String prefix,
			ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	@Override
	public ISearchQuery searchReferences(ITextEditor textEditor,
			IDocument document, int offset, boolean includeDeclarations) {
		// Rejecting a null project here keeps getSearchScope from building a scope around a null
		// root.
		IProject project = getProject(textEditor);
		if (project == null)
			return null;
		
		return super.searchReferences(textEditor, document, offset,
				includeDeclarations);
	}
	
	@Override
	protected FileTextSearchScope getSearchScope(String[] fileExtensions,
			ITextEditor textEditor) {
		// The project root is searched with the source-file patterns, excluding derived resources.
		return FileTextSearchScope.newSearchScope(new IResource[] { getProject(textEditor) },
				fileExtensions, false);
	}
}
