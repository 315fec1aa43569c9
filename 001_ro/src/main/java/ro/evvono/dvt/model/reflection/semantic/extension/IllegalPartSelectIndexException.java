/*
 * Range error for an illegal part-select index; it records only the offending object.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

public class IllegalPartSelectIndexException extends IllegalRangeException {
	private static final long serialVersionUID = 1L;

	public IllegalPartSelectIndexException(IHidObject causeObject) {
		super(causeObject);
	}
}
