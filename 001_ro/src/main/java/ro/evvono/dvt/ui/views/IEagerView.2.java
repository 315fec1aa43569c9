package ro.evvono.dvt.ui.views;

import java.util.function.BooleanSupplier;

import ro.evvono.dvt.ls.extendedDataTypes.EagerViewMessage;

/**
 * Views that may be updated fast and easy should implement this interface
 * 
 *
 */
public interface IEagerView extends IDVTView {
	/**
	 * Called when a message is received. A view must be able to handle, include or
	 * refresh that data into the view.
	 * 
	 * @param message The Eager view message
	 */
	public void onMessage(EagerViewMessage message);

	/**
	 * Handles a special type of update, processed once the given condition is
	 * satisfied.
	 * 
	 * @param condition   a condition which must be satisfied before processing the
	 *                    message
	 * @param requestType Must be an information request type
	 * @return a value that is returned from the view
	 */
	public Object waitForMessage(BooleanSupplier condition, EagerViewMessage requestType);
}
