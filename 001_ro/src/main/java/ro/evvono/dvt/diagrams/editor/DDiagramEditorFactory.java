/*
 * Opens, finds or attaches a diagram editor by building a new input from the diagram field through
 * the subclass's createInput, then passing it to the shared DDiagramEditorUtils instance.
 */
package ro.evvono.dvt.diagrams.editor;

import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.diagrams.DDiagram;

public abstract class DDiagramEditorFactory {

	/**
	 * Each method below reads this field anew, so reassigning it changes which diagram the next
	 * call targets.
	 */
	protected DDiagram diagram;

	public abstract DDiagramEditorInput createInput(DDiagram diagram);

	public void openEditor() {
		DDiagramEditorUtils.getInstance()
				.openEditor(createInput(diagram));
	}

	public IEditorPart getEditorPart() {
		return DDiagramEditorUtils.getInstance()
				.findEditor(createInput(diagram));
	}

	public void attachToEditor(DDiagramEditor editor) {
		DDiagramEditorUtils.getInstance()
				.openInput(editor, createInput(diagram));
	}

}
