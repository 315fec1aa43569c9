package ro.evvono.dvt.ui.search.ui;

import org.eclipse.jface.text.IDocument;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * The "Show Instances" action of a language editor, as tests drive it.
 */
public interface IBaseShowInstancesAction {

	/**
	 * Runs the instances search for the element at the offset of the document.
	 *
	 * @return the query started, or null when the element there can't be searched
	 */
	public ISearchQuery showInstancesTest(ITextEditor textEditor, IDocument document, int offset);
}
