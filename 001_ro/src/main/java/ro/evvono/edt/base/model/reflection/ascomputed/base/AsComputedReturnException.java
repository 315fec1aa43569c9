/*
 * Unchecked exception with the fixed message "Return" and no stack trace, because fillInStackTrace
 * returns null.
 */
package ro.evvono.edt.base.model.reflection.ascomputed.base;

public class AsComputedReturnException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	public AsComputedReturnException() {
		super("Return");
	}

	@Override
	synchronized public Throwable fillInStackTrace() {
		return null;
	}

}
