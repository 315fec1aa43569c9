/*
 * Restricts the inherited reference search to the file open in the editor, overriding only the
 * step that builds the search scope.
 */
package ro.evvono.edt.base.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.edt.base.core.IEPluginConfig;

/**
 * The action used to find the references in the file of currently selected/hovered element.
 */
public class ReferencesInFileAction extends ReferencesInWorkspaceAction {

	public ReferencesInFileAction(ResourceBundle bundle, String prefix,
			ITextEditor editor, IEPluginConfig pluginConfig) {
		super(bundle, prefix, editor, pluginConfig);
	}

	@Override
	protected FileTextSearchScope getSearchScope(String[] extensions,
			ITextEditor editor) {
		IFile file = getFile(editor);
		// When the editor input cannot be adapted to a workspace file, a scope with no root
		// resources is returned instead of null, so callers always get a scope object.
		if (file != null) {
			return FileTextSearchScope.newSearchScope(
					new IResource[] { file }, extensions, false);
		} else {
			return FileTextSearchScope.newSearchScope(new IResource[] {}, extensions,
					false);
		}
	}
}
