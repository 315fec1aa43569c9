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
	public void applyFilter(String filter);

	/**
	 * Sets the field filter text without applying a filter
	 * 
	 * @param filterString the filter text
	 */
	public void setFilterText(String filterString);

	/**
	 * Transform the filter text applied by the user in a RegExp.
	 * 
	 * @param filterText the user filter to be applied
	 * @param filterName the name of the filter
	 * @return the RegExp that is built using the provided filter text
	 */
	public String transformFilter(String filterText, String filterName);

	/**
	 * This method should clear the filter and show hidden elements
	 * 
	 * @param filterName
	 */
	public void clearFilter(String filterName);
}
