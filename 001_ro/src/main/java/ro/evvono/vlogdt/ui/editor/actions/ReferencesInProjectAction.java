package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * The Class ReferencesInProjectAction.
 */
public class ReferencesInProjectAction extends
		ReferencesInWorkspaceAction {

	/**
	 * Instantiates a new references in project action.
	 * 
	 * @param bundle
	 *            the bundle
	 * @param prefix
	 *            the prefix
	 * @param editor
	 *            the editor
	 */
	public ReferencesInProjectAction(ResourceBundle bundle, String prefix,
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
		// A null scope is passed on into ReferenceSearchPageInput; what it means there is decided
		// outside this class.
		return null;
	}

}
