/*
 * Unchecked exception that either wraps a causing throwable or carries no cause, so code that
 * throws it need not declare it.
 */
package ro.evvono.edt.base.model.reflection;

public class ExprEvalException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ExprEvalException(Throwable e) {
		super(e);
	}

	public ExprEvalException() {
		super();
	}
}
