package ro.evvono.dvt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * Keeps each editor's recorded document events in step with the model: created on construction,
 * emptied on every model change, and optionally released.
 */
public abstract class EditorLastEditsCleanerListenerCommon implements IIncrementalDeltaListener {

	/**
	 * INIT installs a fresh list, RESET only empties the current one, REMOVE empties it and then
	 * sets it to null.
	 */
	enum EditorLastEditsCleanMode {
		INIT, 
		RESET, 
		REMOVE
	};
	
	/**
	 * Calls the abstract cleanEditors while the subclass is still being constructed, so
	 * implementations must not rely on subclass fields being set yet.
	 */
	protected EditorLastEditsCleanerListenerCommon() {
		cleanEditors(EditorLastEditsCleanMode.INIT);
	}

	@Override
	public void changedElements(Collection<? extends IRfNamedElement> addedElements,
			Collection<? extends IRfNamedElement> removedElements,
			Collection<? extends IRfNamedElement> updatedOldElements,
			Collection<ParserPath> editedFilePaths) {
		// if there was a change in the model then that catches up with the last edits 
		// on all the dvt editors so they should be cleared
		cleanEditors(EditorLastEditsCleanMode.RESET);
	}

	/**
	 * Passing true leaves editors with a null event list until a new INIT; false keeps the list
	 * but empties it.
	 */
	public void clearAll(boolean releaseList) {
		cleanEditors(releaseList ? EditorLastEditsCleanMode.REMOVE : EditorLastEditsCleanMode.RESET);
	}

	protected abstract void cleanEditors(EditorLastEditsCleanMode releaseList);

	protected void cleanEditor(EditorLastEditsCleanMode releaseList, DVTEditor dvtEditor) {
		List<?> documentEvents = dvtEditor.getDocumentEvents();
		
		// The existing list is emptied even in INIT and REMOVE, so any other holder of that list
		// also sees it empty.
		if (documentEvents != null) {
			documentEvents.clear();
		}
		
		if (releaseList == EditorLastEditsCleanMode.INIT) {
			dvtEditor.setDocumentEvents(new ArrayList<>());
		}
		
		if (releaseList == EditorLastEditsCleanMode.REMOVE) {
			dvtEditor.setDocumentEvents(null);
		}
	}
}
