/*
 * Unchecked signal for skipping a long expression; it carries no message and records no stack
 * trace.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

public class SkipLongExpressionEvaluationException extends UnsupportedOperationException {
	private static final long serialVersionUID = 1L;
	public SkipLongExpressionEvaluationException() {
	}
	@Override
	public synchronized Throwable fillInStackTrace() {
		return null;
	}
}
