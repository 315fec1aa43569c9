package ro.evvono.dvt.ui.views;

import ro.evvono.dvt.test.Objection;

/**
 * Views implementing this support filtering
 * 
 */
public interface IFilterableView {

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

	/**
	 * Each filterable view should have an objection implementation, default one is
	 * FILTERED_VIEW objection
	 */
	default Objection getFilterObjection() {
		// Views that filter differently override this to raise their own objection while
		// filtering.
		return Objection.FILTERED_VIEW;
	}
}
