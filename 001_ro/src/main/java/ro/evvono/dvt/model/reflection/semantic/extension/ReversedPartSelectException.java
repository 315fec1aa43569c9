/*
 * Range error for a reversed part-select, holding only the offending object.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

public class ReversedPartSelectException extends IllegalRangeException {
	private static final long serialVersionUID = 1L;

	public ReversedPartSelectException(IHidObject causeObject) {
		super(causeObject);
	}
}
