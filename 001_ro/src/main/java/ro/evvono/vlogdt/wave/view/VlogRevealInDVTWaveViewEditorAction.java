/*
 * Editor action that selects the element under the cursor in the wave view's signal table rather
 * than adding it to the wave.
 */
package ro.evvono.vlogdt.wave.view;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;

public class VlogRevealInDVTWaveViewEditorAction extends AbstractVlogWaveViewEditorActionHandler {
	public VlogRevealInDVTWaveViewEditorAction(ResourceBundle resourceBundle, String prefix, ITextEditor fEditor) {
		super(resourceBundle, prefix, fEditor);
	}

	@Override
	protected void doAction(IRfNamedElementAndScope elementScope, ITextEditor editor, int cursorPositionOffset) {
		// Unlike the add actions, no mode is passed here, and the editor is cast to
		// IDVTBreadcrumbHost.
		DVTWaveViewIDEFactory.getInstance().selectInSignalTable((IDVTBreadcrumbHost) editor, elementScope, cursorPositionOffset);
	}
}
