/*
 * Extends the lazy-tree model with status queries, refresh and status setters, and eager wrapper
 * building for the factory-override view.
 */
package ro.evvono.dvt.ui.views.factory.overrides;

import java.util.List;

import ro.evvono.dvt.ui.views.lazy.tree.IModel;

public interface IFactoryOverridesModel extends IModel {
	
	public boolean isBusy();
	
	public void setRefreshing(boolean isRefreshing);
	
	public List<Object> buildWrappers(Object project);
	
	public boolean hasActiveFilters();
		
	public boolean hasNoData();
	

	boolean isInterpreterFailed();

	void setStatus(boolean status);

	List<Object> buildTree(Object source);
}
