package ro.evvono.dvt.ui.search.ui;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.ui.search.BaseReferencesInWorkspaceAction;

/**
 * Base of the "Show Instances" editor actions: keeps the project of the editor.
 */
public abstract class BaseShowInstancesAction extends BaseReferencesInWorkspaceAction {

	/**
	 * Set by subclasses; null until then, and getProject returns it as is.
	 */
	protected IProject fProject;

	public BaseShowInstancesAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	/**
	 * Tells the user the selection can't be searched for instances.
	 */
	protected abstract void informationDialog();

	public IProject getProject() {
		return fProject;
	}
}
