package ro.evvono.dvt.ui.views;

import java.util.EnumSet;

/**
 * Common interface for DVT views.
 *
 */
public interface IDVTViewCommon extends IDVTColoredView {
	
	/**
	 * Identifier for the view.
	 *
	 * @return String unique id for the view.
	 */
	public String getViewId();
	
	/**
	 * View kinds which are necessary to subscribe to Build Events.
	 *
	 * @return the view kinds and languages.
	 */
	public EnumSet<ViewKind> getViewKinds();

	/**
	 * Sets the data container.
	 *
	 * @param dataContainer the new data container
	 */
	public void setDataContainer(ViewDataContainer dataContainer);
	
	/**
	 * Retrieves the data container.
	 *
	 * @return the data container
	 */
	public ViewDataContainer getDataContainer();
	
	/**
	 * Sets the filter to the viewer.
	 *
	 * @param active the new filter
	 */
	public void setFiltered(boolean active);

	/**
	 * True if has a set filter.
	 *
	 * @return true, if is filtered
	 */
	public boolean isFiltered();

	/**
	 * Called at any successful build of the workspace.
	 *
	 * @param event the event
	 */
	public void onBuildEvent(BuildEvents event);

	/**
	 * Called at any clean build of the workspace.
	 */
	public void onCleanBuild();
	
	/**
	 * Sets the view visible
	 */
	public void setVisible(boolean visible);

	public boolean isVisible();

	/**
	 * If the current view extends one or more linked views, return from here.
	 * @return linked view
	 */
	public default IDVTView getLinkedView() {
		// By default a view has no linked view; the manager then skips it when the build event
		// does not affect its kinds.
		return null;
	}
}
