package ro.evvono.msdldt.ui.search.text;

import java.util.HashSet;

import ro.evvono.dvt.ui.views.TextFilterObject;

/**
 * Content provider for filtering search results. getDisplayed and getTotal count entries after and
 * before the GUI filter.
 */
public interface IFileSearchContentProvider {
	/**
	 * void elementsChanged(Object[] aUpdatedElements)
	 *
	 * @param aUpdatedElements
	 **/
	void elementsChanged(Object[] aUpdatedElements);

	/**
	 * void clear()
	 **/
	void clear();

	/**
	 * void filter(TextFilterObject aFilterObject)
	 *
	 * @param aFilterObject
	 **/
	void filter(TextFilterObject aFilterObject);

	/**
	 * int getDisplayed()
	 *
	 * @return {@link int}
	 **/
	int getDisplayed();

	/**
	 * int getTotal()
	 *
	 * @return {@link int}
	 **/
	int getTotal();

	/**
	 * boolean isGuiFiltered()
	 *
	 * @return {@link boolean}
	 **/
	boolean isGuiFiltered();

	/**
	 * HashSet<Object> getMatchedBold()
	 *
	 * @return {@link HashSet<Object>}
	 **/
	HashSet<Object> getMatchedBold();
}
