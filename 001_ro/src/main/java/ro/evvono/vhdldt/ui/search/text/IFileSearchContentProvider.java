package ro.evvono.vhdldt.ui.search.text;

import java.util.HashSet;

import ro.evvono.dvt.ui.views.TextFilterObject;

/** Interface to be implemented by the SearchResultTree content provide */
public interface IFileSearchContentProvider {
	/**@link BaseFileTreeContentProvider#elementsChanged(Object[])*/
	void elementsChanged(Object[] updatedElements);

	/**@link BaseFileTreeContentProvider#clear()*/
	void clear();

	/**filters the query elements given the filtering options **/
	void filter(TextFilterObject fo);

	/** Gets the number of matches displayed **/
	int getDisplayed();

	/** Gets the number of all matches */
	int getTotal();

	/** Checks if the last result is altered from user input */
	boolean isGuiFiltered();

	/** gets the elements that are matched by decorators*/
	HashSet<Object> getMatchedBold();
}
