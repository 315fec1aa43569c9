package ro.evvono.edt.base.ui.preferences;

import org.eclipse.core.runtime.IStatus;

/**
 * Classes which implement this listener are notified when a status changes
 *
 */
public interface IStatusChangeListener {

	/**
	 * This method will be called when the status has changed
	 * 
	 * @param newStatus specifies the new status
	 */
	public void statusChanged(IStatus newStatus);
}
