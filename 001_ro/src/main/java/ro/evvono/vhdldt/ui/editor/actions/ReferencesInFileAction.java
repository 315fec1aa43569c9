/*
 * Restricts the reference search to the file open in the editor. It reuses the parent's whole
 * search flow and overrides only the scope hook. searchReferences returns null early when the
 * editor's file has no project.
 */
package ro.evvono.vhdldt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.ui.texteditor.ITextEditor;

public class ReferencesInFileAction extends ReferencesInWorkspaceAction {

	public ReferencesInFileAction(ResourceBundle bundle, String prefix,
			ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	@Override
	public ISearchQuery searchReferences(ITextEditor textEditor,
			IDocument document, int offset, boolean includeDeclarations) {
		IProject project = getProject(textEditor);
		if (project == null)
			return null;
		
		return super.searchReferences(textEditor, document, offset,
				includeDeclarations);
	}
	
	@Override
	protected FileTextSearchScope getSearchScope(String[] fileExtensions,
			ITextEditor textEditor) {
		IFile currentFile = getFile(textEditor);
		if (currentFile != null) {
		// The only root is the open file, filtered by the given name patterns; false leaves out
		// derived resources.
		return FileTextSearchScope.newSearchScope(new IResource[] { currentFile },
				fileExtensions, false);
		} else {
			// With no file, an empty root array gives a scope that matches nothing, so the search
			// finds no hits instead of widening.
			return FileTextSearchScope.newSearchScope(new IResource[]{},
					fileExtensions, false);
		}
	}
}
