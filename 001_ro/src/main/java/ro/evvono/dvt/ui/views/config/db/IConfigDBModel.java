package ro.evvono.dvt.ui.views.config.db;

import java.util.List;

import ro.evvono.dvt.ui.views.lazy.tree.IModel;

/**
 * Model for the config DB tree; root elements come back as fully built wrappers.
 */
public interface IConfigDBModel extends IModel {
  boolean isLoading();

  void setLoading(boolean value);

  public List<Object> getRootElements();

  boolean hasFilters();

  boolean hasNoRootElements();

	/**
	 * Passes the flag on to the contributor.
	 */
	public void setPaused(boolean paused);

	/**
	 * Builds the tree of element wrappers.
	 */
	public List<Object> buildTree();

	/**
	 * Returns true if the built tree has no elements.
	 */
	public boolean isEmpty2();
}
