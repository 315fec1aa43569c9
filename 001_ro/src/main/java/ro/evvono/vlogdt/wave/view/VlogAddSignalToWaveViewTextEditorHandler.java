/*
 * Editor action that adds the signal under the cursor to the wave view, by handing the resolved
 * element and scope to the wave view factory in SELECTED_SIGNALS mode.
 */
package ro.evvono.vlogdt.wave.view;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.waveviewer.AddToWaveMode;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;

public class VlogAddSignalToWaveViewTextEditorHandler extends AbstractVlogWaveViewEditorActionHandler {

	public VlogAddSignalToWaveViewTextEditorHandler(ResourceBundle resourceBundle, String prefix, ITextEditor fEditor) {
		super(resourceBundle, prefix, fEditor);
	}

	@Override
	protected void doAction(IRfNamedElementAndScope elementScope, ITextEditor editor, int cursorPositionOffset) {
		// The editor is cast to IDVTBreadcrumbHost, so it must implement that interface.
		DVTWaveViewIDEFactory.getInstance().addToWave((IDVTBreadcrumbHost) editor, elementScope, cursorPositionOffset, AddToWaveMode.SELECTED_SIGNALS);
	}

}
