package ro.evvono.dvt.ui.editor.actions;

/**
 * Marks an editor action that searches the references of the element under the cursor
 * (in the file, project or workspace). Callers only test for it; it declares no members.
 */
public interface IReferencesAction {
}
