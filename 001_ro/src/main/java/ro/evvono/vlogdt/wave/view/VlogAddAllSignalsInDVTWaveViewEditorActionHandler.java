/*
 * Editor action that adds all signals of the element under the cursor to the wave view, by passing
 * the resolved element and scope to the wave view factory in ALL_SIGNALS mode.
 */
package ro.evvono.vlogdt.wave.view;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.waveviewer.AddToWaveMode;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;

public class VlogAddAllSignalsInDVTWaveViewEditorActionHandler extends AbstractVlogWaveViewEditorActionHandler {
	public VlogAddAllSignalsInDVTWaveViewEditorActionHandler(ResourceBundle resourceBundle, String prefix, ITextEditor fEditor) {
		super(resourceBundle, prefix, fEditor);
	}

	@Override
	protected void doAction(IRfNamedElementAndScope elementScope, ITextEditor editor, int cursorPositionOffset) {
		// The cast assumes the editor also implements IDVTBreadcrumbHost.
		DVTWaveViewIDEFactory.getInstance().addToWave((IDVTBreadcrumbHost) editor, elementScope, cursorPositionOffset, AddToWaveMode.ALL_SIGNALS);
	}
}
