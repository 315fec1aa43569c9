/*
 * Editor action that adds the drivers of the element under the cursor to the wave view, by handing
 * the element's WRITE hits in the current project to the wave view factory.
 */
package ro.evvono.vlogdt.wave.view;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.search.RWKind;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.ui.waveviewer.EmptyWaveformViewerUtils;

public class VlogAddDriversToWaveViewTextEditorActionHandler extends AbstractVlogWaveViewEditorActionHandler {

	public VlogAddDriversToWaveViewTextEditorActionHandler(ResourceBundle resourceBundle, String prefix, ITextEditor fEditor) {
		super(resourceBundle, prefix, fEditor);
	}

	@Override
	protected void doAction(IRfNamedElementAndScope elementScope, ITextEditor editor, int cursorPositionOffset) {
		DVTWaveViewIDEFactory.getInstance().addHitsToWave((IDVTBreadcrumbHost) editor, elementScope, cursorPositionOffset, RWKind.WRITE, getProject());
	}
	
	/**
	 * The action is enabled only when the inherited check passes and the empty-waveform helper
	 * allows actions for this project.
	 */
	@Override
	public boolean isEnabled() {
		if (super.isEnabled()) {
			return EmptyWaveformViewerUtils.shouldEnableActionsForEmptyWaveform(getProject());
		}		
		return false;
	}

}
