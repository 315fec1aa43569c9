package ro.evvono.dvt.ui.views.config.db;

import java.util.List;

import ro.evvono.dvt.ui.views.lazy.tree.IModel;

/**
 * Model contract for config DB views, adding busy state, pausing and a full tree build on top of
 * IModel.
 */
public interface IConfigDBModel extends IModel {
	
	/**
	 * 
	 * @return true if interpreter is busy, false otherwise
	 */
	public boolean isLoading();

	/**
	 * Passes the flag on to the contributor.
	 */
	public void setPaused(boolean paused);
	
	/**
	 * Builds the tree of element wrappers.
	 */
	public List<Object> buildTree();
	
	/**
	 * Returns true if any config DB filter is enabled.
	 */
	public boolean hasFilters();
	
	/**
	 * Returns true if the built tree has no elements.
	 */
	public boolean isEmpty2();
	
}
