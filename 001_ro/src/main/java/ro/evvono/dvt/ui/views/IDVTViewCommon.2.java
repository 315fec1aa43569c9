package ro.evvono.dvt.ui.views;

import java.util.EnumSet;

public interface IDVTViewCommon extends IDVTColoredView {

	/**
	 * @return view name
	 */
	public String getViewName();

	/**
	 * @return view kinds supported by this view
	 */
	public EnumSet<ViewKind> getViewKinds();

	/**
	 * Sets the data container for this view. This data container holds all other
	 * data that is required by the views and which can be shared between them
	 * 
	 * @param container the container to be set
	 */
	public void setDataContainer(ViewDataContainer container);

	/**
	 * get view data container
	 * 
	 * @return the data container
	 */
	public ViewDataContainer getDataContainer();

	/**
	 * Called to provide information about the build events. This may be used to
	 * track the files and resources synchronization
	 * 
	 * @param events build events {@link BuildEvents}
	 */
	public void onBuildEvents(BuildEvents events);

	/**
	 * Refresh the associated tree view to update the viewer
	 */
	public void refresh();

	/**
	 * Sets the view visible
	 */
	public void setVisible(boolean visible);

	public boolean isVisible();

	/**
	 * Returns null by default. Implementors that are themselves views return the view.
	 */
	public default IDVTView getView() {
		return null;
	}
}
