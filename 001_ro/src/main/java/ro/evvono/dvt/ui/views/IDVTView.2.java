package ro.evvono.dvt.ui.views;

public interface IDVTView extends IDVTViewCommon {

	/**
	 * The flag tells the view whether it should also be brought on top.
	 */
	public void setActive(boolean showOnTop);

	public boolean isActive();

}
