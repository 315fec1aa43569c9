/*
 * Checked exception that records no stack trace, because fillInStackTrace returns null.
 */
package ro.evvono.edt.base.model.reflection.ascomputed.base;

public class AsComputedInterruptException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public AsComputedInterruptException() {
		super();
	}

	@Override
	synchronized public Throwable fillInStackTrace() {
		return null;
	}

}
