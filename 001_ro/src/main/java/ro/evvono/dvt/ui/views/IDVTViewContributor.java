package ro.evvono.dvt.ui.views;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.IDVTEditor;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Base implementation for providers associated with a specific LanguageKind used in various viewers
 *
 */
public interface IDVTViewContributor {

	/**
	 * @return the associated LanguageKind
	 */
	public LanguageKind getLanguageKind();
	/**
	 * Adaptation between contributor and the object
	 * Tests if the contributor is valid for an object.
	 * @param object which needs to be tested
	 * @return {@code true} is the contribution is valid for the {@code object}
	 */
	public boolean adaptsTo(Object object);
	/**
	 * Returns a label provider for the specified element.
	 * @param object
	 * @return DVTBaseLabelProvider
	 */
	public DVTBaseLabelProvider getLabelProvider(Object object);
	
	/**
	 * Returns a <code>String<code> containing a comment to provided object
	 * @return String labelled comment or null if no comment is provided
	 * @param Object for which a comment is sought  
	 */
	public String getComment(Object object);
	
	/** Goto the location of the element
	 * @param project
	 * @param obj -  elementWrapper/IRfNamedElement
	 */
	
	public void gotoElement(IProject project, Object obj);
	
	/**
	 * Determines if the element is selectable
	 * @param element
	 * @return true if element is selectable, false otherwise
	 */
	public boolean isSelectable(Object element,Object filter, StringMatcher matcher);

	/**
	 * Create the History Item
	 */
	public default HistoryItem createHistoryItemForElementAtCursor(IDVTEditor editor, int offset) { return null; }
	
	/**
	 * Parses a number from a string, specific to each language.
	 * @param stringNumber
	 * @return Number or null if parsing failed
	 */
	public default Number parseNumber(String stringNumber) { return null; }

}
