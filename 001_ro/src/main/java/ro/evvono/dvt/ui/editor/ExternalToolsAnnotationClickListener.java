package ro.evvono.dvt.ui.editor;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.MarkerAnnotation;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.hover.AnnotationExpansionControl;
import ro.evvono.dvt.ui.editor.hover.ISingleClickListener;

/**
 * Listener of clicks on the annotations that external tools put in the editor rulers: a click opens
 * the external tool's marker.
 */
public class ExternalToolsAnnotationClickListener implements ISingleClickListener
{
	@Override
	public void singleClick(MouseEvent e) {
		Object data = e.widget == null ? null : e.widget.getData();
		// Only clicks on an expansion item that holds a marker annotation are handled; all others
		// are ignored.
		if (!(data instanceof AnnotationExpansionControl.Item)
				|| !(((AnnotationExpansionControl.Item) data).fAnnotation instanceof MarkerAnnotation)) {
			return;
		}
		MarkerAnnotation annotation = (MarkerAnnotation) ((AnnotationExpansionControl.Item) data).fAnnotation;
		try {
			// Opens the editor of the marker's resource and moves to the marker there.
			IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), annotation.getMarker());
		} catch (PartInitException ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}
}
