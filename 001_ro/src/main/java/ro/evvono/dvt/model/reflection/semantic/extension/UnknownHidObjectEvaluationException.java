/*
 * Evaluation failure tied to an object, with a message that is either given or derived from that
 * object.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

public class UnknownHidObjectEvaluationException extends UnknownEvaluationException {
	private static final long serialVersionUID = 1L;

	IHidObject causeObject;
	public UnknownHidObjectEvaluationException(IHidObject causeObject) {
		// The message is computed before the field is set, because the super call must run first.
		super(HidUtils.toNiceString(causeObject));
		this.causeObject = causeObject;
	}
	public UnknownHidObjectEvaluationException(IHidObject causeObject, String message) {
		super(message);
		this.causeObject = causeObject;
	}

	public IHidObject getCauseObject() {
		return causeObject;
	}
}
