/*
 * Evaluation failure for a method, described only by the message passed in.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

public class UnknownMethodEvaluationException extends UnknownEvaluationException {
	private static final long serialVersionUID = 1L;

	public UnknownMethodEvaluationException(String message) {
		super(message);
	}
}
