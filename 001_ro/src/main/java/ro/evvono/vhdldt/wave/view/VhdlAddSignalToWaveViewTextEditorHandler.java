/*
 * Sends the element and scope at the cursor to the wave view in AddToWaveMode.SELECTED_SIGNALS;
 * only that constant separates it from the ports and all-signals handlers.
 */
package ro.evvono.vhdldt.wave.view;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.waveviewer.AddToWaveMode;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;

public class VhdlAddSignalToWaveViewTextEditorHandler extends AbstractVhdlWaveViewEditorActionHandler {
	public VhdlAddSignalToWaveViewTextEditorHandler(ResourceBundle res, String prefix, ITextEditor editor) {
		super(res, prefix, editor);
	}

	/**
	 * The editor must implement IDVTBreadcrumbHost, or this cast throws ClassCastException.
	 */
	protected void doAction(IRfNamedElementAndScope elementAndScope, ITextEditor editor, int offset) {
		DVTWaveViewIDEFactory.getInstance().addToWave((IDVTBreadcrumbHost) editor, elementAndScope, offset,
				AddToWaveMode.SELECTED_SIGNALS);
	}

}
