package ro.evvono.dvt.ui.views;

/**
 * Interface used for DVT views to identify them and to subscribe them to 
 * DVTViewManager.
 *
 */
public interface IDVTView extends IDVTViewCommon {
	
	/**
	 * Marks whether the view is currently active.
	 */
	public void setActive(boolean state);
	
	public boolean isActive();
	
}
