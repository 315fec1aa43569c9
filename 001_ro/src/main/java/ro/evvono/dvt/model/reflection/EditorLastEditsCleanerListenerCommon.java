package ro.evvono.dvt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * Keeps the document-event caches of all open editors in step with the model, clearing them
 * whenever the incremental model changes.
 */
public abstract class EditorLastEditsCleanerListenerCommon implements IIncrementalDeltaListener {

	enum EditorLastEditsCleanMode {
		INIT, RESET, REMOVE
	}

	protected EditorLastEditsCleanerListenerCommon() {
		cleanEditors(EditorLastEditsCleanMode.INIT);
	}

	@Override
	public void changedElements(Collection<? extends IRfNamedElement> changedTypes,
			Collection<? extends IRfNamedElement> addedTypes, Collection<? extends IRfNamedElement> deletedTypes,
			Collection<ParserPath> changedFileNames) {
		// Any model delta clears the cached edits but keeps the caches, since they may no longer
		// match the rebuilt model.
		cleanEditors(EditorLastEditsCleanMode.RESET);
	}

	public void clearAll(boolean remove) {
		// REMOVE drops the caches entirely by setting them to null, while RESET only empties them
		// so recording can go on.
		cleanEditors(remove ? EditorLastEditsCleanMode.REMOVE : EditorLastEditsCleanMode.RESET);
	}

	/**
	 * Clears the last edits cached by the given DVT editor; depending on the mode, the cache is also re-initialized or
	 * removed.
	 */
	protected void resetEditorLastEdits(EditorLastEditsCleanMode mode, DVTEditor editor) {
		List docEventCache = editor.getDocumentEvents();
		if (docEventCache != null) {
			docEventCache.clear();
		}
		// INIT always installs a fresh list, so an editor that had no cache starts recording
		// edits.
		if (mode == EditorLastEditsCleanMode.INIT) {
			editor.setDocumentEvents(new ArrayList());
		}
		if (mode == EditorLastEditsCleanMode.REMOVE) {
			editor.setDocumentEvents((List) null);
		}
	}

	/**
	 * Should loop over all editors and call {@link #cleanEditor(EditorLastEditsCleanMode, DVTEditor)} on each.
	 * Implemented by the product-specific subclasses.
	 */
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
