package ro.evvono.dvt.ls.highlight;

import java.util.Collection;

import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.extendedDataTypes.EnableHighlightParams;
import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * Single shared instance that dispatches refresh requests for each highlight type to all open
 * editors.
 */
public enum HighlightManager {
	INSTANCE;

	/**
	 * Main method responsible with highlight logic.
	 * 
	 * @param enableHighlightParams the highlight types to refresh
	 */
	public void enableHighlight(EnableHighlightParams enableHighlightParams) {
		if (enableHighlightParams == null) {
			return;
		}

		// loop all opened editors
		Collection<DVTEditor> dvtEditors = LSEditorsManager.INSTANCE.getOpenedEditors();
		for (DVTEditor dvtEditor : dvtEditors) {
			// skip editors that are no longer connected
			if (!dvtEditor.isConnected()) {
				continue;
			}

			// check highlight type
			if (enableHighlightParams.getHighlightTypes().isElaboration()) {
				// highlight elaboration
				ElaborationHighlightManager.INSTANCE.highlightCodeInEditor(dvtEditor, true);
			} else if (enableHighlightParams.getHighlightTypes().isInactiveCode() || enableHighlightParams.getHighlightTypes().isSyntactic()
					|| enableHighlightParams.getHighlightTypes().isSemantic()) {
				// force highlight by disabling and enabling back the update
				dvtEditor.setUpdateEnabled(false);
				dvtEditor.setUpdateEnabled(true);
			}
		}

	}
}
