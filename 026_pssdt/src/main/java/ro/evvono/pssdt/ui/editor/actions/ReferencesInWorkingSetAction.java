package ro.evvono.pssdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.IWorkingSetManager;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * This action searches for references of the element at the cursor position.
 * 
 * <p>
 * The action searches for references in the working sets used last; with no workbench working
 * sets the scope is empty.
 * </p>
 */
public class ReferencesInWorkingSetAction extends ReferencesInWorkspaceAction {

	public ReferencesInWorkingSetAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	@Override
	protected FileTextSearchScope getSearchScope(String[] fileExtensions, ITextEditor textEditor) {
		IWorkingSetManager manager = PlatformUI.getWorkbench().getWorkingSetManager();
		// A null manager yields an empty scope. The false argument leaves derived resources out of
		// the search.
		IWorkingSet[] workingSets = manager == null ? new IWorkingSet[0] : manager.getRecentWorkingSets();
		return FileTextSearchScope.newSearchScope(workingSets, fileExtensions, false);
	}
}
