/*
 * Evaluation error for a dimension overflow; without an explicit message, the parent builds one
 * from the object.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

public class OverflowDimensionEvaluationException extends UnknownHidObjectEvaluationException {
	private static final long serialVersionUID = 1L;
	public OverflowDimensionEvaluationException(IHidObject hidObj) {
		super(hidObj);
	}
	public OverflowDimensionEvaluationException(IHidObject hidObj, String message) {
		super(hidObj, message);
	}
}
