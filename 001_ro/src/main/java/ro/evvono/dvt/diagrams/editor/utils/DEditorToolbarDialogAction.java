package ro.evvono.dvt.diagrams.editor.utils;

import java.util.function.BiFunction;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.diagrams.editor.DDiagramEditor;

/**
 * Toolbar button of a diagram editor that opens a dialog of the editor.
 */
public class DEditorToolbarDialogAction extends Action {

	private final DDiagramEditor diagramEditor;

	private final BiFunction<DDiagramEditor, Point, DEditorDialog> dialogFactory;

	public DEditorToolbarDialogAction(DDiagramEditor diagramEditor, String toolTipText, ImageDescriptor image,
			BiFunction<DDiagramEditor, Point, DEditorDialog> dialogFactory) {
		super(toolTipText, image);
		// The super constructor takes this string as the action text, so the tool tip is set
		// separately.
		setToolTipText(toolTipText);
		this.diagramEditor = diagramEditor;
		this.dialogFactory = dialogFactory;
	}

	/**
	 * Opens the dialog at the position the dialog chooses.
	 */
	@Override
	public void run() {
		// A new dialog is made on every run; the null point lets SWT place it.
		dialogFactory.apply(diagramEditor, null).open();
	}
}
