package ro.evvono.dvt.model.reflection;

import java.util.Collection;

import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * This listener class is responsible for clearing the recorded last edits
 * of all the opened editors when the RfReflection structure is updated.
 */
public class EditorLastEditsCleanerListener extends EditorLastEditsCleanerListenerCommon {

	/**
	 * A null editor collection means nothing to clean, so the method returns without touching
	 * anything.
	 */
	@Override
	protected void cleanEditors(EditorLastEditsCleanMode mode) {
		Collection<?> editors = LSEditorsManager.INSTANCE.getOpenedEditors();
		
		if (editors == null)
			return;
		
		// The unchecked cast assumes every opened editor is a DVTEditor; any other element fails
		// with ClassCastException inside the loop.
		for (DVTEditor dvtEditor : (Collection<DVTEditor>) editors) {
			cleanEditor(mode, dvtEditor);
		}
		
	}

	
}
