/*
 * Sends the element and scope at the cursor to the wave view in AddToWaveMode.ALL_SIGNALS; the
 * ports and selected-signal handlers differ only in that mode constant.
 */
package ro.evvono.vhdldt.wave.view;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.waveviewer.AddToWaveMode;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;

public class VhdlAddAllSignalsInDVTWaveViewEditorActionHandler extends AbstractVhdlWaveViewEditorActionHandler {
	public VhdlAddAllSignalsInDVTWaveViewEditorActionHandler(ResourceBundle res, String prefix, ITextEditor editor) {
		super(res, prefix, editor);
	}

	/**
	 * The editor must implement IDVTBreadcrumbHost, or this cast throws ClassCastException before
	 * the factory is reached.
	 */
	protected void doAction(IRfNamedElementAndScope elementAndScope, ITextEditor editor, int offset) {
		DVTWaveViewIDEFactory.getInstance().addToWave((IDVTBreadcrumbHost) editor, elementAndScope, offset,
				AddToWaveMode.ALL_SIGNALS);
	}
}
