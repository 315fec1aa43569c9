/*
 * Narrows the inherited reference search to the project that holds the edited file, changing only
 * how the search scope is built.
 */
package ro.evvono.edt.base.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IResource;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.edt.base.core.IEPluginConfig;

/**
 * The action used to find the references in the project of currently selected/hovered element.
 */
public class ReferencesInProjectAction extends ReferencesInWorkspaceAction {

	public ReferencesInProjectAction(ResourceBundle bundle, String prefix,
			ITextEditor editor, IEPluginConfig pluginConfig) {
		super(bundle, prefix, editor, pluginConfig);
	}

	@Override
	protected FileTextSearchScope getSearchScope(String[] extensions,
			ITextEditor editor) {
		// getProject gives null for non-workspace inputs, but searchReferences returns before
		// asking for a scope in that case.
		return FileTextSearchScope.newSearchScope(
				new IResource[] { getProject(editor) }, extensions, false);
	}
}
