package org.eclipse.ui.texteditor;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IEditorPart;

/**
 * A text editor: the provider of its document, its selection provider, revealing a range, the
 * actions registered on it, whether it may change its document, closing it and reverting it to its
 * saved state.
 */
public interface ITextEditor extends IEditorPart {
	IDocumentProvider getDocumentProvider();

	ISelectionProvider getSelectionProvider();

	void selectAndReveal(int start, int length);

	/**
	 * AbstractTextEditor always answers true here.
	 */
	boolean isEditable();

	IAction getAction(String actionId);

	void setAction(String actionId, IAction action);

	/**
	 * In AbstractTextEditor, close(false) does nothing and close(true) only saves.
	 */
	void close(boolean save);

	void doRevertToSaved();
}
