/*
 * Contract for a search content provider that takes changed elements, applies a text filter and
 * reports displayed versus total counts.
 */
package ro.evvono.edt.base.ui.search.text;

import java.util.HashSet;

import ro.evvono.dvt.ui.views.TextFilterObject;

public interface IFileSearchContentProvider {

	void elementsChanged(Object[] updatedElements);

	void clear();

	void filter(TextFilterObject filterObject);

	int getDisplayed();

	int getTotal();

	boolean isGuiFiltered();

	HashSet<Object> getMatchedBold();

}
