package ro.evvono.dvt.ui.views;

import ro.evvono.dvt.test.Objection;

/**
 * Interface to facilitate filtered views.
 *
 */
public interface IFilterableView {
	
	/**
	 * Associates a string with a view to apply the filter.
	 *
	 * @param setFilter the filter
	 */
	public void setFilter(String setFilter);
	
	/**
	 * Stacks up another filter above the previous one.
	 *
	 * @param addFilter the filter
	 */
	public void addFilter(String addFilter);
	
	/**
	 * Replaces a filter on last position in the list
	 *
	 * @param old the old filter value
	 * @param latest the new value to replace with
	 * 
	 * @return the filter text
	 */
	public String replaceFilterText(String old, String latest);
	
	/**
	 * Removes a filter from the stack.
	 *
	 * @param removeFilter the filter
	 */
	public void removeFilter(String removeFilter);
	
	/**
	 * Objection that is used for filtered views.
	 * 
	 * @return Objection
	 */
	public default Objection getFilterObjection() { return Objection.FILTERED_VIEW; }

	/**
	 * Applies the filter
	 * 
	 * @param filter the regexp that is built from the filter provided by the filter
	 *               field
	 */
	public default void applyFilter(String filter) {
		setFilter(filter);
	}

	/**
	 * Sets the field filter text without applying a filter; by default there is no field.
	 * 
	 * @param filterString the filter text
	 */
	public default void setFilterText(String filterString) {
	}

	/**
	 * Transform the filter text applied by the user in a RegExp; by default the text is used as it is.
	 * 
	 * @param filterText the user filter to be applied
	 * @param filterName the name of the filter
	 * @return the RegExp that is built using the provided filter text
	 */
	public default String transformFilter(String filterText, String filterName) {
		return filterText;
	}

	/**
	 * This method should clear the filter and show hidden elements
	 * 
	 * @param filterName
	 */
	public default void clearFilter(String filterName) {
		removeFilter(filterName);
	}
}
