package ro.evvono.dvt.ui.actions;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.ui.editor.hover.AnnotationExpansionControl;
import ro.evvono.dvt.ui.editor.hover.ISingleClickListener;

/**
 * Listener of single clicks in the macro trace hover: a click selects the clicked annotation's
 * text in the active editor.
 */
public class MacroTraceHoverSingleClickListener implements ISingleClickListener
{
	@Override
	public void singleClick(MouseEvent e) {
		Object data = e.widget == null ? null : e.widget.getData();
		// Clicks on anything but an annotation item, or with no widget, are ignored.
		if (!(data instanceof AnnotationExpansionControl.Item)) {
			return;
		}
		IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		// With no text editor active, the click selects nothing.
		if (editor instanceof ITextEditor) {
			AnnotationExpansionControl.Item item = (AnnotationExpansionControl.Item) data;
			((ITextEditor) editor).selectAndReveal(item.fPosition.getOffset(), item.fPosition.getLength());
		}
	}
}
