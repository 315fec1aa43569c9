package ro.evvono.dvt.ui.editor;

import org.eclipse.jface.text.IDocument;

/**
 * An editor of the program: its document and what it adapts to (file, resource ...).
 */
public interface IDVTEditor {

	public IDocument getDocument();

	/**
	 * Typed like IAdaptable.getAdapter: the result is of the class asked for.
	 */
	public <T> T getAdapter(Class<T> adapter);
}
