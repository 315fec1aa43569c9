package ro.evvono.dvt.ui.views.factory.overrides;

import java.util.List;

import ro.evvono.dvt.ui.views.lazy.tree.IModel;

public interface IFactoryOverridesModel  extends IModel {
	
	/**
	 * Whether the contributor reports an interpreter failure.
	 */
	boolean isInterpreterFailed();
	
	void setStatus(boolean status);
	
	/**
	 * Builds the whole wrapped tree eagerly; the source argument is not used by the model shown
	 * here.
	 */
	List<Object> buildTree(Object source);
	
	boolean hasActiveFilters();
	
	boolean hasNoData();
}
