/*
 * An unchecked exception that signals an item-count limit, thrown without capturing a stack trace.
 */
package ro.evvono.dvt.model.reflection.util;

public class MaxNofItemsReached extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/* Avoid expensive stack
	 * trace execution. */
	@Override
	public synchronized Throwable fillInStackTrace() {
		return null;
	}

}
