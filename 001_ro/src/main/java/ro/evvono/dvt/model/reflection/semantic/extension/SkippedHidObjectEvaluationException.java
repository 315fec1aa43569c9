/*
 * Evaluation error for a skipped object; its message is derived from that object.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

public class SkippedHidObjectEvaluationException extends UnknownHidObjectEvaluationException{
	private static final long serialVersionUID = 1L;

	public SkippedHidObjectEvaluationException(IHidObject cause) {
		super(cause);
	}
}
