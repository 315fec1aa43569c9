package ro.evvono.dvt.ui.views;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.IDVTEditor;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * An interface that must be used in order to contribute to the DVT views
 *
 */
public interface IDVTViewContributor {
	/**
	 * @return the {@link LanguageKind} that this view contributor supports
	 */
	public LanguageKind getLanguageKind();

	/**
	 * @param input The object that might be adapted by this contributor
	 * @return true if the contributor is able to adapt to this object
	 */
	public boolean adaptsTo(Object input);

	/**
	 * @param rootView the view for which the label provider is requested
	 * @return The label provider used by this view contributor
	 */
	public DVTBaseLabelProvider getLabelProvider(Object rootView);

	/**
	 * @param element the element for which the comment is requested.
	 * @return The comment associated with the provided element, null if this is not
	 *         supported or if the element doesn't have attached comments.
	 */
	public String getComment(Object element);

	/**
	 * Go to the the source code associated with the element
	 * 
	 * @param callerProject referred project
	 * @param element       the element for which the goto action is required
	 */
	public void gotoElement(IProject callerProject, Object element);

	/**
	 * @param element  the element for which isSelectable is required
	 * @param rootView the view that asks to check if the element is selectable
	 * @param matcher  the matcher built from the filter field of the view.
	 * @return true if the element is selectable, false otherwise
	 */
	public boolean isSelectable(Object element, Object rootView, StringMatcher matcher);

	/**
	 * @param editor the editor that contains this token
	 * @param offset relative to the element
	 * @return a history item that is associated with the element at this offset
	 */
	public default HistoryItem createHistoryItemForElementAtCursor(IDVTEditor editor, int offset) {
		// Returns null by default, meaning this contributor offers no history entry for cursor
		// positions.
		return null;
	}

	/**
	 * @param sLinetext the text to be parsed
	 * @return a number that is found at the beginning of this text (using various
	 *         rules). null if no number was found
	 */
	public default Number parseNumber(String sLinetext) {
		// Returns null by default, meaning this contributor recognises no number at the start of a
		// line.
		return null;
	}
}
