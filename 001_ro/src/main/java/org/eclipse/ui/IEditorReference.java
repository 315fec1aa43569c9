package org.eclipse.ui;

/**
 * Reference to an open editor.
 */
public interface IEditorReference {
	/**
	 * Returns the editor; restore asks for an editor not yet created to be made.
	 */
	IEditorPart getEditor(boolean restore);

	/**
	 * The part of an editor reference is its editor.
	 */
	default IWorkbenchPart getPart(boolean restore) {
		// The restore flag is passed on unchanged, so a null editor gives a null part.
		return getEditor(restore);
	}
}
