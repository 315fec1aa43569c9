package ro.evvono.dvt.diagrams.editor;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;

import ro.evvono.dvt.ls.diagrams.DiagramsManager;

/**
 * Opening diagram editors and finding the one that shows an input.
 */
public abstract class DDiagramEditorUtilsCommon {

	public abstract void openInput(DDiagramEditorInput ip);

	public abstract void openInput(DDiagramEditor curr, DDiagramEditorInput ip);

	public abstract IEditorPart openEditor(DDiagramEditorInput ip);

	protected abstract IWorkbenchWindow getWorkbenchWindow();

	/**
	 * The open diagram editor whose input equals the given one, or null when none shows it.
	 */
	public IEditorPart findEditor(DDiagramEditorInput input) {
		if (input == null) {
			return null;
		}
		// Matching uses the input's equals. The first editor found in the manager's map is
		// returned.
		for (DDiagramEditor editor : DiagramsManager.INSTANCE.getDiagramEditors().values()) {
			if (input.equals(editor.getDiagramEditorInput())) {
				return editor;
			}
		}
		return null;
	}
}
