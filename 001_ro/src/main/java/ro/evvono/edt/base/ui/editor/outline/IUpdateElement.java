package ro.evvono.edt.base.ui.editor.outline;

/**
 * This interface is needed for various components on which the refresh
 * operation needs to be called
 */
public interface IUpdateElement {
	/**
	 * Tells the component which implements this, to do a refresh
	 * 
	 *@param deep -
	 *            whether a deep refresh is performed instead of a shallow one
	 *
	 */
	public void update(boolean deep);
}
