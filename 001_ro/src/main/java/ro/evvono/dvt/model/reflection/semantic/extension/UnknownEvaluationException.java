/*
 * Abstract unchecked base for evaluation failures; each subclass passes a message and inherits the
 * stack-trace suppression.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

public abstract class UnknownEvaluationException extends UnsupportedOperationException {
	private static final long serialVersionUID = 1L;
	protected UnknownEvaluationException(String message) {
		super(message);
	}
	// no stack trace is collected
	@Override
	public synchronized Throwable fillInStackTrace() {
		return null;
	}	
}
