/*
 * Abstract base for range errors that keep the object that caused them; subclasses add their own
 * detail.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

public abstract class IllegalRangeException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private IHidObject causeObject;

	protected IllegalRangeException(IHidObject causeObject) {
		this.causeObject = causeObject;
	}

	public IHidObject getCauseObject() {
		return causeObject;
	}

	@Override
	public synchronized Throwable fillInStackTrace() {
		return null;
	}
}
