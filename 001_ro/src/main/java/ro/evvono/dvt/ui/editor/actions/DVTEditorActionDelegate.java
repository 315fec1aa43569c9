package ro.evvono.dvt.ui.editor.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Menu action delegate of a language editor: remembers the editor it was last given, so that
 * subclasses can run that editor's own actions.
 */
public abstract class DVTEditorActionDelegate implements IEditorActionDelegate {

	/**
	 * Replaced on every setActiveEditor; subclasses must test it for null before using it.
	 */
	private ITextEditor fActiveTextEditor;

	@Override
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		// An editor that is not a text editor (or none) leaves no active text editor.
		fActiveTextEditor = targetEditor instanceof ITextEditor ? (ITextEditor) targetEditor : null;
	}

	/**
	 * Selection changes are ignored; the actions work on the editor, not on the selection.
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

	/**
	 * The text editor given by the last setActiveEditor, or null.
	 */
	protected ITextEditor getActiveTextEditor() {
		return fActiveTextEditor;
	}
}
