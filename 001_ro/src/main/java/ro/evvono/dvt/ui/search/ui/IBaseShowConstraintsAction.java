package ro.evvono.dvt.ui.search.ui;

import org.eclipse.jface.text.IDocument;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * The "Show Constraints" action of a language editor, as tests drive it.
 */
public interface IBaseShowConstraintsAction {

	/**
	 * Runs the constraints search for the element at the offset of the document.
	 *
	 * @return the query started, or null when the element there can't be searched
	 */
	public ISearchQuery showConstraintsTest(ITextEditor textEditor, IDocument document, int offset);
}
