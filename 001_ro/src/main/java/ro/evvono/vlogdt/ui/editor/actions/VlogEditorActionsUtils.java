/*
 * Lazily created shared instance of the editor-action helpers, which takes its document straight
 * from the DVT editor.
 */
package ro.evvono.vlogdt.ui.editor.actions;

import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.ui.editor.DVTEditor;

public class VlogEditorActionsUtils extends VlogEditorActionsUtilsCommon {
	private static VlogEditorActionsUtils instance;
	private final static Object lock = new Object();

	public static VlogEditorActionsUtils getInstance() {
		// The instance is built on the first call that finds it null, and that creation runs under
		// the lock.
		if (instance == null) {
			synchronized (lock) {
				instance = new VlogEditorActionsUtils();
			}
		}
		return instance;
	}

	@Override
	protected IDocument getDocument(DVTEditor editor) {
		if (editor == null) {
			return null;
		}
		return editor.getDocument();
	}

}
