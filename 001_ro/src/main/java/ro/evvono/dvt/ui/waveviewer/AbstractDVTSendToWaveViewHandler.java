package ro.evvono.dvt.ui.waveviewer;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;

/**
 * "Send to Wave Viewer" from the text editor: adds the signal at the cursor to the wave view of
 * the project.
 */
public abstract class AbstractDVTSendToWaveViewHandler extends AbstractDVTWaveViewEditorActionHandler {

	protected AbstractDVTSendToWaveViewHandler(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	@Override
	protected void doAction(IRfNamedElementAndScope elementScope, ITextEditor editor, int cursorPositionOffset) {
		// Only an editor that is a breadcrumb host can add to the wave. Any other editor makes
		// this do nothing.
		if (!(editor instanceof IDVTBreadcrumbHost)) {
			return;
		}
		// The cursor offset goes along with the element and its scope, and only the selected
		// signals are added.
		DVTWaveViewIDEFactory.getInstance().addToWave((IDVTBreadcrumbHost) editor, elementScope, cursorPositionOffset,
				AddToWaveMode.SELECTED_SIGNALS);
	}
}
