package ro.evvono.dvt.ui.views;

import java.util.function.BooleanSupplier;

import ro.evvono.dvt.ls.extendedDataTypes.EagerViewMessage;

/**
 * Views can implement this interface to specify that they "eagerly" expect a message from the server
 * and that they will wait until the message is received.
 *
 */
public interface IEagerView extends IDVTView {
	
	/**
	 * The action executed in the UI thread when the eager response is received.
	 * @param msg - the eager view message to be furtherly processed in the UI thread.
	 */
	public void handleEagerMessage(EagerViewMessage msg);
	
	/**
	 * Override this method in your views to define how the response to the eager request is processed.
	 * 
	 * @param isCancelled tells whether the request was cancelled
	 * 
	 * @param eagerResp the eager response from the server
	 * 
	 * @return the object that has been processed or null in case of errors
	 */
	public Object processEagerMessage(BooleanSupplier isCancelled, EagerViewMessage eagerResp);

	/**
	 * Called when a message is received. A view must be able to handle, include or
	 * refresh that data into the view.
	 * 
	 * @param message The Eager view message
	 */
	public default void onMessage(EagerViewMessage message) {
		handleEagerMessage(message);
	}

	/**
	 * Handles a special type of update, processed once the given condition is
	 * satisfied.
	 * 
	 * @param condition   a condition which must be satisfied before processing the
	 *                    message
	 * @param requestType Must be an information request type
	 * @return a value that is returned from the view
	 */
	public default Object waitForMessage(BooleanSupplier condition, EagerViewMessage requestType) {
		return processEagerMessage(condition, requestType);
	}
}
